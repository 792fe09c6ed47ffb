/*
 * Schedules a daily job for each saved timer whose day matches the single string in the switch,
 * firing at that timer's hour and minute and sending its command by SMS. schedule cancels all
 * earlier daily jobs, walks every device's timers, and schedules a DailyJob under a tag built from
 * the device and timer positions. It then stores the returned id on the timer and saves the device
 * list. onRunDailyJob reads phone, password, command and SIM slot from the job's extras.
 */
package info.garvotro.mostafazadesms.Job;

import android.util.Log;

import androidx.annotation.NonNull;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import info.garvotro.mostafazadesms.BaseApplication;
import info.garvotro.mostafazadesms.Model.Device;
import info.garvotro.mostafazadesms.Model.Timer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class SmsJobDaily extends DailyJob {

    public static final String TAG = "MyDailyJob";

    /**
     * Each call rebuilds the whole set from the saved timers; timers with an empty field or any
     * other day string get no daily job.
     */
    public static void schedule() {
        // Rebuilt from the saved timers: every earlier daily job is cancelled first, so a timer
        // changed or deleted since keeps no job.
        for (JobRequest request : JobManager.instance().getAllJobRequests())
            if (request.getTag().startsWith(TAG)) JobManager.instance().cancel(request.getJobId());
        ArrayList<Device> deviceArrayList = BaseApplication.getSharedPrefManager().getDevices();
        for (int deviceIndex = 0; deviceIndex < deviceArrayList.size(); deviceIndex++) {
            Device device = deviceArrayList.get(deviceIndex);
            for (int timerIndex = 0; timerIndex < device.getTimers().size(); timerIndex++) {
                Timer timer = device.getTimers().get(timerIndex);
                if (timer.getCommand() != null && !timer.getCommand().isEmpty() && timer.getDay() != null && !timer.getDay().isEmpty() && timer.getHour() != null && !timer.getHour().isEmpty() && timer.getMinute() != null && !timer.getMinute().isEmpty()) {
                    PersistableBundleCompat extras = new PersistableBundleCompat();
                    extras.putString("phone", device.getSIMCardNumber());
                    extras.putInt("simcard", device.getSimCard());
                    extras.putString("password", device.getPassword());
                    extras.putString("command", timer.getCommand());

                    // A tag of its own, as DailyJob.schedule cancels the jobs of the same tag.
                    JobRequest.Builder builder = new JobRequest.Builder(TAG + deviceIndex + "_" + timerIndex);
                    // For device 1, timer 2 the tag is MyDailyJob1_2; BaseJobCreator maps it back
                    // to this class by its prefix, and the cancel loop above finds it the same
                    // way.
                    builder.setExtras(extras);

                    switch (timer.getDay()) {
                        case "\u0647\u0631\u0631\u0648\u0632":
                            Log.e("TIME", timer.getHour() + ":" + timer.getMinute());
                            Log.e("TIME", String.valueOf(TimeUnit.HOURS.toMillis(Integer.valueOf(timer.getHour()))));

                            // Start and end are both milliseconds after midnight and equal, which
                            // pins the run to one time; hour 7 and minute 30 give 25,200,000 +
                            // 1,800,000 = 27,000,000 ms.
                            int jobId = DailyJob.schedule(builder,
                                    TimeUnit.HOURS.toMillis(Long.valueOf(timer.getHour())) + TimeUnit.MINUTES.toMillis(Long.valueOf(timer.getMinute())),
                                    TimeUnit.HOURS.toMillis(Long.valueOf(timer.getHour())) + TimeUnit.MINUTES.toMillis(Long.valueOf(timer.getMinute())));

                            Log.e("JOBID", String.valueOf(jobId));
                            timer.setJobId(jobId);
                            // The list is saved after each scheduled timer so that every stored
                            // job id is persisted.
                            BaseApplication.getSharedPrefManager().setDevices(deviceArrayList);
                            break;
                    }
                }
            }
        }
    }

    @NonNull
    @Override
    protected DailyJob.DailyJobResult onRunDailyJob(Params params) {
        // The SMS goes out only while the global timer switch is on, but the daily schedule keeps
        // running either way.
        if (BaseApplication.getSharedPrefManager().getTimerEnabled()) {
            PersistableBundleCompat extras = params.getExtras();
            BaseApplication.sendSMS(extras.getString("phone", ""),
                    extras.getString("password", ""),
                    extras.getString("command", ""),
                    extras.getInt("simcard", -1));
        }
        // DailyJobResult.SUCCESS has the library schedule this job again for the next day at the
        // same window.
        return DailyJob.DailyJobResult.SUCCESS;
    }
}
