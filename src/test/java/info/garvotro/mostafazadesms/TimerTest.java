/*
 * Drives the timer screen through Robolectric and checks both what it stores in prefs and the
 * android-job requests it schedules, then runs those jobs through the library to check the SMS
 * they send. The helpers open the timer list from MoreActivity, add a row with the + button, set
 * its time through the picker's listener, fill in the command and day spinner, and read back the
 * last row of the list. Jobs are found by their "command" extra or by the job id the app stores on
 * each Timer, where an id of 0 marks a timer with no job. Index 7 of week_days selects the daily
 * schedule; indices 0 to 6 select a weekday.
 */
package info.garvotro.mostafazadesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import info.garvotro.mostafazadesms.Activities.MoreActivity;
import info.garvotro.mostafazadesms.Activities.TimerActivity;
import info.garvotro.mostafazadesms.Job.SmsJob;
import info.garvotro.mostafazadesms.Job.SmsJobDaily;
import info.garvotro.mostafazadesms.Model.Timer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Jobs 13 and 14: the timer screen, and the jobs that send on time. */
public class TimerTest extends AppTestBase {
    /**
     * A week in milliseconds, 604,800,000: the largest delay a weekly job may get, and exactly the
     * delay a weekly job gives the job that follows it.
     */
    private static final long WEEK = TimeUnit.DAYS.toMillis(7);
    /** The weekdays of R.array.week_days, in its order. */
    private static final int[] WEEKDAYS = {Calendar.SATURDAY, Calendar.SUNDAY, Calendar.MONDAY,
            Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY};

    /**
     * Read from the app's resources, so the tests compare against the same text the spinner shows
     * and the stored timers hold for each day.
     */
    private String[] weekDays() {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.week_days);
    }

    /**
     * Reaches the timer screen the way a user does, through the timer entry of MoreActivity, so
     * any check MoreActivity makes before opening it also applies here.
     */
    private TimerActivity openTimers() throws Exception {
        MoreActivity more = open(MoreActivity.class);
        tap(more, R.id.timer);
        return (TimerActivity) openNext(more);
    }

    /** The last row of the timer list. */
    private static View row(TimerActivity timers) {
        // Idling for 100 ms lets posted adapter updates and layout finish; without it, a row just
        // added may not yet be a child of the list.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView list = timers.findViewById(R.id.recyclerView);
        // Takes the last child: the tests act either on the row they just added with the + button
        // or, after reopening the screen, on the last timer in the list.
        return list.getChildAt(list.getChildCount() - 1);
    }

    private static void pickTime(TimerActivity timers, int hour, int minute) {
        // Clicking the time field shows the picker as a fragment tagged TimePickerDialog; idling
        // the looper commits that transaction so the lookup below finds it.
        row(timers).findViewById(R.id.tv_time).performClick();
        ShadowLooper.idleMainLooper();
        TimePickerDialog picker =
                (TimePickerDialog) timers.getSupportFragmentManager().findFragmentByTag("TimePickerDialog");
        // Calls the picker's listener directly with seconds 0 instead of tapping its dial, so the
        // row receives the hour and minute as if the user had confirmed them.
        picker.getOnTimeSetListener().onTimeSet(picker, hour, minute, 0);
    }

    /** Adds a timer with the + button and fills its row: a time from the picker, a command, a day. */
    private static View addTimer(TimerActivity timers, int hour, int minute, String command, int day) {
        tap(timers, R.id.fab_add_timer);
        pickTime(timers, hour, minute);
        View row = row(timers);
        ((EditText) row.findViewById(R.id.et_command)).setText(command);
        // The day is an index into week_days: 0 to 6 pick a weekday and 7 picks the daily schedule
        // in these tests.
        select(row.findViewById(R.id.spinner_week_day), day);
        return row;
    }

    /** Runs the due job through android-job's own path, off the main thread as the library does. */
    private static Job.Result run(int jobId) throws Exception {
        // Uses a fresh single thread for each call; get waits up to 30 seconds, throws
        // TimeoutException if the job is still running, and rethrows anything the job threw
        // wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(() -> {
            JobProxy.Common common = new JobProxy.Common(RuntimeEnvironment.getApplication(), new JobCat("test"), jobId);
            // JobProxy.Common, built for this job id, looks up the stored request and executes it,
            // returning the job's Result.
            return common.executeJobRequest(common.getPendingRequest(true, true), null);
        }).get(30, TimeUnit.SECONDS);
    }

    /** The pending jobs that would send this command. */
    private static List<JobRequest> pending(String command) {
        List<JobRequest> jobs = new ArrayList<>();
        // Matches on the "command" extra with "" as the default, so a request without that extra
        // never matches a non-empty command.
        for (JobRequest job : JobManager.instance().getAllJobRequests())
            if (command.equals(job.getExtras().getString("command", ""))) jobs.add(job);
        return jobs;
    }

    private Timer storedTimer() {
        // Returns the first timer of the first stored device, read again from prefs on each call
        // so it reflects what the app saved most recently.
        return prefs.getDevices().get(0).getTimers().get(0);
    }

    @Test
    public void aWeeklyTimerIsSavedScheduledAndDeleted() throws Exception {
        store(device("home", "09121234567", "12345", false));
        TimerActivity timers = openTimers();
        View row = addTimer(timers, 9, 30, "21", 2);
        // Submitting saves the timer and schedules a job tagged SmsJob.TAG; the toast checked next
        // is the one the submit shows.
        row.findViewById(R.id.btn_submit).performClick();
        assertEquals("با موفقیت ثبت شد", ShadowToast.getTextOfLatestToast());

        Timer saved = storedTimer();
        // The time is stored as the hour and minute joined by a colon, with no padding on the
        // hour: 9 and 30 give "9:30".
        assertEquals("9:30", saved.getTime());
        assertEquals("21", saved.getCommand());
        // Spinner index 2 is stored as the day's text, not as its index.
        assertEquals(weekDays()[2], saved.getDay());
        assertEquals(SmsJob.TAG, JobManager.instance().getJobRequest(saved.getJobId()).getTag());

        // Changing the time and submitting again must replace the job, not add a second one: there
        // is a single pending request for "21", and its id is the one now stored on the timer.
        pickTime(timers, 10, 30);
        row(timers).findViewById(R.id.btn_submit).performClick();
        assertEquals(1, pending("21").size());
        assertEquals(storedTimer().getJobId(), pending("21").get(0).getJobId());

        // Delete asks for confirmation; once it is confirmed, both the stored timer and its
        // pending job must be gone.
        row(timers).findViewById(R.id.btn_delete).performClick();
        confirm();
        assertTrue(prefs.getDevices().get(0).getTimers().isEmpty());
        assertTrue(pending("21").isEmpty());
    }

    @Test
    public void eachDailyTimerKeepsItsOwnJobUntilDeleted() throws Exception {
        store(device("Villa", "09121112233", "4321", false));
        TimerActivity timers = openTimers();
        // Day index 7 makes daily timers; each of the two must get its own pending job, told apart
        // by its command.
        addTimer(timers, 20, 0, "00", 7).findViewById(R.id.btn_submit).performClick();
        addTimer(timers, 8, 0, "11", 7).findViewById(R.id.btn_submit).performClick();
        assertEquals(1, pending("00").size());
        assertEquals(1, pending("11").size());

        run(pending("00").get(0).getJobId());
        // The sent text is the third value given to device(), then a hash, then the command:
        // "4321" and "00" give "4321#00".
        assertEquals("4321#00", lastSms().getText());
        run(pending("11").get(0).getJobId());
        assertEquals("4321#11", lastSms().getText());
        // After its run, the "11" timer still has exactly one pending job: running it neither
        // drops its next job nor adds a duplicate.
        assertEquals(1, pending("11").size());

        // The screen is opened afresh, so its last row is the "11" timer, the later of the two;
        // deleting it must leave the "00" job untouched.
        timers = openTimers();
        row(timers).findViewById(R.id.btn_delete).performClick();
        confirm();
        assertTrue(pending("11").isEmpty());
        assertEquals(1, pending("00").size());

        // A timer deleted straight after its first submit must take its new job with it.
        addTimer(timers, 7, 5, "33", 7).findViewById(R.id.btn_submit).performClick();
        row(timers).findViewById(R.id.btn_delete).performClick();
        confirm();
        assertTrue(pending("33").isEmpty());
    }

    @Test
    public void aTimerWithoutTimeOrCommandIsNotSaved() throws Exception {
        store(device("home", "09121234567", "12345", false));
        TimerActivity timers = openTimers();
        // Only a command is entered, with no time picked, so the submit must be refused with the
        // toast checked below.
        tap(timers, R.id.fab_add_timer);
        ((EditText) row(timers).findViewById(R.id.et_command)).setText("21");
        row(timers).findViewById(R.id.btn_submit).performClick();
        assertEquals("لطفا اطلاعات را تکمیل کنید!", ShadowToast.getTextOfLatestToast());

        // The second case has a time and day 0 but an empty command.
        addTimer(timers, 9, 30, "", 0);
        row(timers).findViewById(R.id.btn_submit).performClick();
        assertEquals("لطفا اطلاعات را تکمیل کنید!", ShadowToast.getTextOfLatestToast());
        // No job was scheduled: the first stored timer still carries job id 0.
        assertEquals(0, storedTimer().getJobId());
    }

    @Test
    public void theDisableBoxStoresTheInverse() throws Exception {
        store(device("home", "09121234567", "12345", false));
        // The box works as a "disable" switch: tapping it from its first state stores timers as
        // disabled, and a reopened screen shows it checked; clicking it again stores them as
        // enabled.
        tap(openTimers(), R.id.checkbox_timer_enabled);
        assertEquals(false, prefs.getTimerEnabled());
        CheckBox box = openTimers().findViewById(R.id.checkbox_timer_enabled);
        assertTrue(box.isChecked());
        box.performClick();
        assertEquals(true, prefs.getTimerEnabled());
    }

    @Test
    public void timersAndInboxNeedADevice() {
        // No device is stored, so both the timer entry and the inbox entry must show the error
        // dialog and start no activity.
        MoreActivity more = open(MoreActivity.class);
        for (int id : new int[]{R.id.timer, R.id.sms_box}) {
            tap(more, id);
            assertEquals("خطا", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            assertNull(shadowOf(more).getNextStartedActivity());
        }
    }

    @Test
    public void aStaleActiveDeviceIsPulledBackIntoRange() {
        store(device("home", "09121234567", "12345", false, new Timer("9", "30", weekDays()[3], "21")));
        // With one device, only position 0 is valid, so position 1 is stale.
        prefs.setActiveDevicePosition(1);
        TimerActivity timers = open(TimerActivity.class);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Opening the screen clamps the active position back to 0 and lists that device's single
        // timer.
        assertEquals(0, prefs.getActiveDevicePosition());
        assertEquals(1, ((RecyclerView) timers.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void everyWeekdayIsScheduledForItsNextDayAndTime() {
        // Setting the time one minute in the past puts every timer's time behind the clock today,
        // so today's weekday must be scheduled about a week ahead, not for now. For example, at
        // Monday 10:00 with a time of 9:59, the Monday job is due next Monday at 9:59, with a
        // startMs one minute short of WEEK.
        Calendar minuteAgo = Calendar.getInstance();
        minuteAgo.add(Calendar.MINUTE, -1);
        String hour = String.valueOf(minuteAgo.get(Calendar.HOUR_OF_DAY));
        String minute = String.valueOf(minuteAgo.get(Calendar.MINUTE));
        Timer[] timers = new Timer[7];
        for (int i = 0; i < 7; i++) timers[i] = new Timer(hour, minute, weekDays()[i], "21");
        store(device("home", "09121234567", "12345", false, timers));

        for (int i = 0; i < 7; i++) {
            // The second argument is the timer's index in the device's list; the job id is read
            // back from prefs at that same index.
            SmsJob.schedule(timers[i], i);
            int jobId = prefs.getDevices().get(0).getTimers().get(i).getJobId();
            assertNotEquals(0, jobId);
            JobRequest job = JobManager.instance().getJobRequest(jobId);
            // The delay must be positive and at most a week; scheduledAt plus startMs gives the
            // due instant, whose weekday, hour and minute are checked next.
            assertTrue(job.getStartMs() > 0 && job.getStartMs() <= WEEK);
            Calendar due = Calendar.getInstance();
            due.setTimeInMillis(job.getScheduledAt() + job.getStartMs());
            assertEquals(WEEKDAYS[i], due.get(Calendar.DAY_OF_WEEK));
            assertEquals(minuteAgo.get(Calendar.HOUR_OF_DAY), due.get(Calendar.HOUR_OF_DAY));
            assertEquals(minuteAgo.get(Calendar.MINUTE), due.get(Calendar.MINUTE));
        }
    }

    @Test
    public void aDueWeeklyJobSendsAndSchedulesItselfAWeekOn() throws Exception {
        Timer timer = new Timer("9", "30", weekDays()[3], "21");
        store(device("home", "09121234567", "12345", false, timer));
        // Schedules the weekly job for the device's timer at index 0.
        SmsJob.schedule(timer, 0);
        int first = storedTimer().getJobId();

        assertEquals(Job.Result.SUCCESS, run(first));
        assertEquals("09121234567", lastSms().getDestinationAddress());
        assertEquals("12345#21", lastSms().getText());
        // A successful run sends to the device's number and stores a new job id on the same timer,
        // due exactly one week later.
        int next = storedTimer().getJobId();
        assertNotEquals(first, next);
        assertEquals(WEEK, JobManager.instance().getJobRequest(next).getStartMs());
    }

    @Test
    public void nothingIsSentWhileTimersAreDisabled() throws Exception {
        Timer weekly = new Timer("9", "30", weekDays()[3], "21");
        Timer daily = new Timer("8", "15", weekDays()[7], "33");
        store(device("home", "09121234567", "12345", false, weekly, daily));
        // Timers are disabled before scheduling, so running both jobs must send no SMS.
        prefs.setTimerEnabled(false);
        SmsJob.schedule(weekly, 0);
        SmsJobDaily.schedule();
        int first = storedTimer().getJobId();

        run(first);
        // The daily timer's job id is read from the second stored timer after
        // SmsJobDaily.schedule.
        run(prefs.getDevices().get(0).getTimers().get(1).getJobId());
        assertNull(lastSms());
        // The weekly job still reschedules itself while timers are disabled: a new id is stored,
        // and a request exists for it.
        assertNotNull(JobManager.instance().getJobRequest(storedTimer().getJobId()));
        assertNotEquals(first, storedTimer().getJobId());
    }

    @Test
    public void aDueDailyJobSends() throws Exception {
        Timer daily = new Timer("8", "15", weekDays()[7], "33");
        store(device("home", "09121234567", "12345", false, daily));
        // SmsJobDaily.schedule stores its job id on the daily timer, which is where storedTimer
        // reads it from for the run below.
        SmsJobDaily.schedule();

        assertEquals(Job.Result.SUCCESS, run(storedTimer().getJobId()));
        assertEquals("09121234567", lastSms().getDestinationAddress());
        assertEquals("12345#33", lastSms().getText());
    }
}
