/*
 * Schedules a one-off exact job that texts a timer's command to a device on one weekday at a set
 * hour and minute, and re-arms the job each time it runs. schedule reads the active device from
 * the saved device list and computes the delay to the next matching weekday. It then schedules the
 * job and writes the returned job id into the timer before saving the list. When the job fires,
 * onRunJob sends the SMS if timers are enabled, finds each saved timer holding the firing job's
 * id, and schedules a new job seven days out whose id replaces the old one. The device list in
 * SharedPrefManager is the state both methods share, and the job id is the only link from a
 * scheduled job back to its timer.
 */
package info.garvotro.mostafazadesms.Job;

import android.util.Log;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import info.garvotro.mostafazadesms.BaseApplication;
import info.garvotro.mostafazadesms.Model.Device;
import info.garvotro.mostafazadesms.Model.Timer;
import info.garvotro.mostafazadesms.Utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.Calendar;

public final class SmsJob extends Job {

    /**
     * BaseJobCreator matches this tag exactly to build this class, and the weekly reschedule in
     * onRunJob reuses it.
     */
    public static final String TAG = "MyJob";

    /**
     * index must be a valid position in the active device's timer list, or ArrayList.set below
     * throws IndexOutOfBoundsException. A timer with any of command, day, hour or minute null or
     * empty is neither scheduled nor saved.
     */
    public static void schedule(Timer timer, int index) {
        ArrayList<Device> deviceArrayList = BaseApplication.getSharedPrefManager().getDevices();
        Device device = deviceArrayList.get(BaseApplication.getSharedPrefManager().getActiveDevicePosition());

        int jobId = 0;
        if (timer.getCommand() != null && !timer.getCommand().isEmpty() && timer.getDay() != null && !timer.getDay().isEmpty() && timer.getHour() != null && !timer.getHour().isEmpty() && timer.getMinute() != null && !timer.getMinute().isEmpty()) {

            // The bundle carries everything the job needs at run time, so the SMS in onRunJob is
            // sent from these values alone.
            PersistableBundleCompat extras = new PersistableBundleCompat();
            extras.putString("phone", device.getSIMCardNumber());
            extras.putInt("simcard", device.getSimCard());
            extras.putString("password", device.getPassword());
            extras.putString("command", timer.getCommand());

            JobRequest.Builder builder = new JobRequest.Builder(TAG);
            builder.setExtras(extras);

            long jobStartTime = 0;

            Calendar currentCalendar = Calendar.getInstance();

            Calendar targetCalendar = Calendar.getInstance();
            // Hour and minute are parsed with Integer.valueOf, so a non-numeric string throws
            // NumberFormatException before anything is scheduled.
            targetCalendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timer.getHour()));
            targetCalendar.set(Calendar.MINUTE, Integer.valueOf(timer.getMinute()));
            targetCalendar.set(Calendar.SECOND, 0);
            // A time already past today starts the walk tomorrow, so today's weekday goes to next week.
            if (!targetCalendar.after(currentCalendar)) targetCalendar.add(Calendar.DATE, 1);

            // Each case walks the target forward to the timer's weekday, then schedules it exactly.
            switch (timer.getDay()) {
                case "\u0634\u0646\u0628\u0647":
                    while (targetCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                        targetCalendar.add(Calendar.DATE, 1);
                    }
                    // The delay is measured from now, because setExact takes milliseconds from the
                    // moment of scheduling rather than a clock time.
                    jobStartTime = targetCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis();
                    // schedule returns the id the library assigned; it is stored on the timer
                    // after the switch.
                    jobId = builder.setExact(jobStartTime).build().schedule();
                    break;
                case "\u06cc\u06a9\u0634\u0646\u0628\u0647":
                    while (targetCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                        targetCalendar.add(Calendar.DATE, 1);
                    }
                    jobStartTime = targetCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis();
                    jobId = builder.setExact(jobStartTime).build().schedule();
                    break;
                // Example: on a Monday at 10:00 with a 09:30 timer in this case, the target starts
                // at Monday 09:30, is not after now, moves to Tuesday 09:30 and walks to the next
                // Monday 09:30, a delay of 6 days 23.5 hours, or 603,000,000 ms.
                case "\u062f\u0648\u0634\u0646\u0628\u0647":
                    while (targetCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                        targetCalendar.add(Calendar.DATE, 1);
                    }
                    jobStartTime = targetCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis();
                    jobId = builder.setExact(jobStartTime).build().schedule();
                    break;
                case "\u0633\u0647 \u0634\u0646\u0628\u0647":
                    while (targetCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY) {
                        targetCalendar.add(Calendar.DATE, 1);
                    }
                    jobStartTime = targetCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis();
                    jobId = builder.setExact(jobStartTime).build().schedule();
                    break;
                case "\u0686\u0647\u0627\u0631\u0634\u0646\u0628\u0647":
                    while (targetCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) {
                        targetCalendar.add(Calendar.DATE, 1);
                    }
                    jobStartTime = targetCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis();
                    jobId = builder.setExact(jobStartTime).build().schedule();
                    break;
                case "\u067e\u0646\u062c \u0634\u0646\u0628\u0647":
                    Log.e("MILIES", String.valueOf(targetCalendar.getTimeInMillis()));
                    while (targetCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY) {
                        targetCalendar.add(Calendar.DATE, 1);
                    }
                    jobStartTime = targetCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis();
                    Log.e("Sub MILIES", String.valueOf(targetCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis()));
                    jobId = builder.setExact(jobStartTime).build().schedule();
                    break;
                case "\u062c\u0645\u0639\u0647":
                    while (targetCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) {
                        targetCalendar.add(Calendar.DATE, 1);
                    }
                    jobStartTime = targetCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis();
                    jobId = builder.setExact(jobStartTime).build().schedule();
                    break;
            }
            // A day string that matches no case schedules nothing, so jobId stays 0 and that value
            // is still saved on the timer.
            timer.setJobId(jobId);
            ArrayList<Timer> timerArrayList = device.getTimers();
            // The timer replaces its slot in the active device's list, and the whole device list
            // is saved so that onRunJob can later find this timer by its job id.
            timerArrayList.set(index, timer);
            SharedPrefManager sharedPrefManager = BaseApplication.getSharedPrefManager();
            deviceArrayList.get(sharedPrefManager.getActiveDevicePosition()).setTimers(timerArrayList);
            sharedPrefManager.setDevices(deviceArrayList);
            Log.e("Created JobId", "" + jobId);
        }
    }


    /**
     * The SMS depends on the global timer switch, but the weekly reschedule below runs either way,
     * so turning timers off does not drop their jobs.
     */
    @Override
    @NonNull
    protected Result onRunJob(@NonNull Params params) {
        Log.e("Retrived JobId", String.valueOf(params.getId()));
        Log.e("Start Time", String.valueOf(params.getStartMs()));
        Log.e("End Time", String.valueOf(params.getEndMs()));
        Log.e("Exact Time", String.valueOf(params.getEndMs() + 604800000));
        PersistableBundleCompat extras = params.getExtras();
        if (BaseApplication.getSharedPrefManager().getTimerEnabled()) {
            BaseApplication.sendSMS(extras.getString("phone", ""),
                    extras.getString("password", ""),
                    extras.getString("command", ""),
                    extras.getInt("simcard", -1));
        }

        // Reschedule the matching timer one week later
        ArrayList<Device> deviceArrayList = BaseApplication.getSharedPrefManager().getDevices();
        // Every device and timer is scanned, not only the active device, because the matching
        // timer may belong to any saved device.
        for (int deviceIndex = 0; deviceIndex < deviceArrayList.size(); deviceIndex++) {
            Device device = deviceArrayList.get(deviceIndex);
            for (int timerIndex = 0; timerIndex < device.getTimers().size(); timerIndex++) {
                Timer timer = device.getTimers().get(timerIndex);
                if (timer.getJobId() == params.getId()) {
                    // Extras are rebuilt from the saved device and timer, so a changed phone
                    // number, SIM slot, password or command takes effect from the next week on.
                    PersistableBundleCompat extras2 = new PersistableBundleCompat();
                    extras2.putString("phone", device.getSIMCardNumber());
                    extras2.putInt("simcard", device.getSimCard());
                    extras2.putString("password", device.getPassword());
                    extras2.putString("command", timer.getCommand());

                    JobRequest.Builder builder = new JobRequest.Builder(TAG);
                    builder.setExtras(extras2);

                    // 604800000 ms is 7 × 24 × 3600 × 1000, one week from now; the new id replaces
                    // the firing one so next week's run finds this timer again.
                    int jobId = builder.setExact(604800000).build().schedule();
                    timer.setJobId(jobId);
                    BaseApplication.getSharedPrefManager().setDevices(deviceArrayList);
                }
            }
        }
        // SUCCESS only ends this one-off run; the next week runs through the job scheduled above.
        return Result.SUCCESS;
    }
}
