package info.garvotro.mostafazadesms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.evernote.android.job.JobManager;

import info.garvotro.mostafazadesms.Activities.MoreActivity;
import info.garvotro.mostafazadesms.Model.Device;
import info.garvotro.mostafazadesms.Model.Timer;
import info.garvotro.mostafazadesms.Utils.SharedPrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * What the tests share: the app's stored state, opening screens as Android does, taps on dialogs and
 * the PIN keypad, and the SMS that Android's SmsManager recorded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected SharedPrefManager prefs;
    /** The intent of the screen last opened with openNext. */
    protected Intent request;

    @Before
    public void resetCountdown() {
        prefs = BaseApplication.getSharedPrefManager();
        MoreActivity.sendSMSTimeout = 0;
    }

    /** Robolectric keeps statics: the next test's BaseApplication must create its own JobManager. */
    @After
    public void resetJobManager() throws Exception {
        Field instance = JobManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static Device device(String name, String number, String password, boolean doorOpener,
                                   Timer... timers) {
        return new Device(name, password, number, new ArrayList<>(Arrays.asList(timers)), doorOpener, 1);
    }

    protected void store(Device... devices) {
        prefs.setDevices(new ArrayList<>(Arrays.asList(devices)));
    }

    protected static <T extends Activity> T open(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** Opens the screen that the activity asked Android for, with the intent it gave. */
    protected Activity openNext(Activity from) throws Exception {
        request = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> next =
                Class.forName(request.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(next, request).setup().get();
    }

    /** Hands the finished screen's result back to the one that opened it with openNext. */
    protected void returnResult(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The text of the snackbar the activity shows, or null. */
    protected static String snack(Activity activity) {
        TextView snack = activity.findViewById(R.id.snackbar_text);
        return snack == null ? null : snack.getText().toString();
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Types the digits on the lock screen's keypad. */
    protected static void typePin(Activity lockScreen, String pin) {
        for (char digit : pin.toCharArray()) {
            findButton(lockScreen.findViewById(R.id.pin_lock_view), String.valueOf(digit)).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks an entry as the spinner's drop-down does; the listener fires once the spinner lays out. */
    protected static void select(Spinner spinner, int position) {
        spinner.setSelection(position, false);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The last SMS handed to Android for the SIM the test devices use. */
    protected static ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams();
    }
}
