/*
 * Drives MainActivity through Robolectric and covers the six home buttons, the startup PIN check
 * on the lock screen, the lock and unlock commands, and the shared countdown in
 * MoreActivity.sendSMSTimeout. It also covers the device spinner and its stored position, exit and
 * help. The countdown tests sleep in real time and then run the main looper. They pass only if
 * each screen's timer ticks on the main thread about once a second, the count drops at that rate
 * with two screens open, and a destroyed screen stops counting.
 */
package info.garvotro.mostafazadesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import info.garvotro.mostafazadesms.Activities.HelpActivity;
import info.garvotro.mostafazadesms.Activities.MainActivity;
import info.garvotro.mostafazadesms.Activities.MoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Jobs 1 to 6: the home screen, the startup PIN, lock and unlock, the active device, exit, help. */
public class HomeTest extends AppTestBase {
    /**
     * Each of these buttons sits in a cell whose second child is its caption.
     */
    private static final int[] BUTTONS = {R.id.btn_lock, R.id.btn_unlock, R.id.btn_setting, R.id.btn_more,
            R.id.btn_info, R.id.btn_exit};

    @Test
    public void startShowsSixWordedButtonsAndTheNoDeviceLabel() {
        MainActivity home = open(MainActivity.class);
        for (int id : BUTTONS) {
            View button = home.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            ViewGroup cell = (ViewGroup) button.getParent();
            // Child 1 of the button's parent is read as the caption, which must not be empty.
            assertFalse(((TextView) cell.getChildAt(1)).getText().toString().isEmpty());
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_no_device).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.spinner_devices).getVisibility());
    }

    @Test
    public void startupPinRejectsAWrongPinAndOpensHomeOnTheRightOne() throws Exception {
        prefs.setPIN("1234");
        prefs.setAskPasswordAtStart(true);
        MainActivity home = open(MainActivity.class);
        // With the startup PIN on, home shows no buttons until the lock screen returns success.
        assertNull(home.findViewById(R.id.btn_lock));
        Activity lock = openNext(home);

        typePin(lock, "1111");
        assertEquals(lock.getString(R.string.wrong_pin), text(lock, R.id.text_view));
        assertFalse(lock.isFinishing());

        typePin(lock, "1234");
        assertTrue(lock.isFinishing());
        // The lock screen's result is handed back to home by hand; only after that do the buttons
        // appear.
        returnResult(home, lock);
        assertNotNull(home.findViewById(R.id.btn_lock));
    }

    @Test
    public void lockAndUnlockSendToTheActiveDeviceThenWaitForTheCountdown() {
        store(device("home", "09121234567", "12345", false));
        MainActivity home = open(MainActivity.class);

        tap(home, R.id.btn_lock);
        confirm();
        assertEquals("09121234567", lastSms().getDestinationAddress());
        // Lock sends code 11 after the password and #, and unlock sends 00.
        assertEquals("12345#11", lastSms().getText());

        tap(home, R.id.btn_unlock);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ثانیه صبر کنید"));
        // During the wait, a press shows the toast and sends nothing, so the last SMS is still the
        // lock command.
        assertEquals("12345#11", lastSms().getText());

        MoreActivity.sendSMSTimeout = 0;
        tap(home, R.id.btn_unlock);
        confirm();
        assertEquals("12345#00", lastSms().getText());
    }

    @Test
    public void withNoDeviceLockSendsNothing() {
        tap(open(MainActivity.class), R.id.btn_lock);
        confirm();
        // With no device stored, confirming records no SMS at all.
        assertNull(lastSms());
    }

    @Test
    public void theCountdownRunsOutAndStopsAtZero() throws Exception {
        open(MainActivity.class);
        MoreActivity.sendSMSTimeout = 2;
        // Polls up to 50 times at 100 ms each, five seconds at most, for a countdown of 2.
        for (int i = 0; i < 50 && MoreActivity.sendSMSTimeout > 0; i++) letTimersTick(100);
        assertEquals(0, MoreActivity.sendSMSTimeout);
        // A further 1.2 s shows that the counter is not driven below zero.
        letTimersTick(1200);
        assertEquals(0, MoreActivity.sendSMSTimeout);
    }

    /** Lets the screens' timers tick for the given time, then runs their ticks. */
    private static void letTimersTick(int millis) throws Exception {
        Thread.sleep(millis);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theWaitRunsAtOneSecondASecondWithMoreOpenOnHome() throws Exception {
        open(MainActivity.class);
        open(MoreActivity.class);
        MoreActivity.sendSMSTimeout = 10;
        letTimersTick(3000);
        // Three seconds at one tick per second leave 10 − 3 = 7, and the range allows for timing
        // jitter. If both screens counted, the value would drop to 4 and fail the floor of 5.
        assertTrue(MoreActivity.sendSMSTimeout >= 5 && MoreActivity.sendSMSTimeout < 10);
    }

    @Test
    public void aClosedScreenStopsCounting() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, MoreActivity.class)) {
            // Each screen is built and destroyed before the value is set, so any change afterwards
            // would have to come from a timer left running.
            Robolectric.buildActivity(screen).setup().pause().stop().destroy();
            MoreActivity.sendSMSTimeout = 2;
            letTimersTick(1200);
            assertEquals(2, MoreActivity.sendSMSTimeout);
        }
    }

    @Test
    public void theChosenDeviceIsStoredAndReceivesTheNextCommand() {
        store(device("home", "09121234567", "12345", false), device("shop", "09351112233", "999", false));
        MainActivity home = open(MainActivity.class);
        Spinner spinner = home.findViewById(R.id.spinner_devices);
        assertEquals(View.VISIBLE, spinner.getVisibility());

        select(spinner, 1);
        // Selecting position 1 stores it as the active device at once.
        assertEquals(1, prefs.getActiveDevicePosition());

        tap(home, R.id.btn_lock);
        confirm();
        assertEquals("09351112233", lastSms().getDestinationAddress());
        assertEquals("999#11", lastSms().getText());
    }

    @Test
    public void aStaleActiveDeviceIsClampedToTheLastDevice() {
        store(device("home", "09121234567", "12345", false), device("shop", "09351112233", "999", false),
                device("car", "09190000000", "1", false));
        // Position 5 with three devices: home clamps it to 2, the last index. After the list
        // shrinks to two, a resume clamps it again to 1, and the spinner follows.
        prefs.setActiveDevicePosition(5);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, prefs.getActiveDevicePosition());

        store(device("home", "09121234567", "12345", false), device("shop", "09351112233", "999", false));
        home.pause().resume();
        // The extra 100 ms lets the spinner lay out and apply its selection.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, prefs.getActiveDevicePosition());
        assertEquals(1, ((Spinner) home.get().findViewById(R.id.spinner_devices)).getSelectedItemPosition());
    }

    @Test
    public void exitFinishesHomeOnConfirm() {
        MainActivity home = open(MainActivity.class);
        tap(home, R.id.btn_exit);
        // Exit only asks; home finishes once the positive button is pressed.
        assertFalse(home.isFinishing());
        confirm();
        assertTrue(home.isFinishing());
    }

    @Test
    public void helpOpensTheHelpText() throws Exception {
        MainActivity home = open(MainActivity.class);
        tap(home, R.id.btn_info);
        Activity help = openNext(home);
        assertTrue(help instanceof HelpActivity);
        assertEquals(help.getString(R.string.help_text), text(help, R.id.textView_help));
    }
}
