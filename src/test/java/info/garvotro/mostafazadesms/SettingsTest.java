/*
 * Drives SettingActivity, the lock screen it starts and DeviceActivity. It covers setting,
 * changing and clearing the app PIN through the switch and the change row, and the PIN guard that
 * home puts before Settings and More. It also covers the two password checkboxes and adding,
 * editing and deleting a device. Each flow taps a control, opens the started screen with openNext,
 * types on its keypad and hands its result back with returnResult. It then checks
 * SharedPrefManager and the snackbar. The KEY_ACTION extra in the started intent tells the lock
 * screen which flow to run.
 */
package info.garvotro.mostafazadesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import info.garvotro.mostafazadesms.Activities.DeviceActivity;
import info.garvotro.mostafazadesms.Activities.MainActivity;
import info.garvotro.mostafazadesms.Activities.MoreActivity;
import info.garvotro.mostafazadesms.Activities.SettingActivity;
import info.garvotro.mostafazadesms.Model.Device;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** Jobs 7 to 10: the app lock, the PIN guards, the password options and the device list. */
public class SettingsTest extends AppTestBase {

    /**
     * Reads the requested flow from the last started intent, or 0 when the extra is absent.
     */
    private int action() {
        return request.getIntExtra(SettingActivity.KEY_ACTION, 0);
    }

    @Test
    public void theSwitchSetsANewPinEnteredTwice() throws Exception {
        SettingActivity settings = open(SettingActivity.class);
        // While no PIN is stored, the change row stays hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.relativeLayout_change_app_lock).getVisibility());
        tap(settings, R.id.switch_app_lock);
        Activity lock = openNext(settings);
        // Turning the switch on while no PIN exists asks for a new PIN.
        assertEquals(SettingActivity.KEY_SET_PIN, action());
        typePin(lock, "1234");
        // The first entry only moves the prompt on to confirmation; nothing is stored yet.
        assertEquals(lock.getString(R.string.enter_pin_again), text(lock, R.id.text_view));
        typePin(lock, "1234");
        returnResult(settings, lock);

        assertTrue(prefs.isPINCorrect("1234"));
        // Once the result comes back, settings show the new-PIN snackbar and reveal the change
        // row.
        assertEquals(settings.getString(R.string.new_pin_set), snack(settings));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.relativeLayout_change_app_lock).getVisibility());
    }

    @Test
    public void aMismatchedConfirmationIsRetriedAndBackReturnsToTheFirstEntry() throws Exception {
        SettingActivity settings = open(SettingActivity.class);
        tap(settings, R.id.switch_app_lock);
        Activity lock = openNext(settings);
        typePin(lock, "1234");
        typePin(lock, "9999");
        assertEquals(lock.getString(R.string.wrong_pin), text(lock, R.id.text_view));
        // A mismatched confirmation stores nothing, and the screen stays on the confirm step with
        // the wrong-PIN text.
        assertFalse(prefs.hasPIN());

        // Back on the confirm step returns to the first entry instead of closing the screen.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        assertEquals(lock.getString(R.string.enter_new_pin), text(lock, R.id.text_view));
        typePin(lock, "4321");
        typePin(lock, "4321");
        // The PIN is stored by the lock screen itself as soon as the two entries match; no result
        // has been handed back yet.
        assertTrue(prefs.isPINCorrect("4321"));
    }

    @Test
    public void leavingTheNewPinTurnsTheSwitchBackOff() throws Exception {
        SettingActivity settings = open(SettingActivity.class);
        tap(settings, R.id.switch_app_lock);
        Activity lock = openNext(settings);
        // Back on the first entry closes the lock screen without a PIN. The switch falls back off,
        // so the next tap asks for a new PIN again.
        lock.onBackPressed();
        assertTrue(lock.isFinishing());
        returnResult(settings, lock);
        assertFalse(prefs.hasPIN());

        tap(settings, R.id.switch_app_lock);
        openNext(settings);
        assertEquals(SettingActivity.KEY_SET_PIN, action());
    }

    @Test
    public void theChangeRowAsksTheOldPinThenTheNewOneTwice() throws Exception {
        prefs.setPIN("1234");
        SettingActivity settings = open(SettingActivity.class);
        tap(settings, R.id.relativeLayout_change_app_lock);
        Activity lock = openNext(settings);
        typePin(lock, "1234");
        // The right old PIN moves on to the new-PIN prompt, and two matching entries then replace
        // the stored PIN.
        assertEquals(lock.getString(R.string.enter_new_pin), text(lock, R.id.text_view));
        typePin(lock, "5678");
        typePin(lock, "5678");
        returnResult(settings, lock);

        assertTrue(prefs.isPINCorrect("5678"));
        assertEquals(settings.getString(R.string.pin_changed), snack(settings));
    }

    @Test
    public void aWrongOldPinChangesNothing() throws Exception {
        prefs.setPIN("1234");
        SettingActivity settings = open(SettingActivity.class);
        tap(settings, R.id.relativeLayout_change_app_lock);
        Activity lock = openNext(settings);
        typePin(lock, "0000");
        assertEquals(lock.getString(R.string.wrong_pin), text(lock, R.id.text_view));
        // After a wrong old PIN, the two later entries do not replace it. Leaving returns failure,
        // and settings show the unsuccessful snackbar.
        typePin(lock, "5678");
        typePin(lock, "5678");
        lock.onBackPressed();
        returnResult(settings, lock);

        assertTrue(prefs.isPINCorrect("1234"));
        assertEquals(settings.getString(R.string.unsuccessful_operation), snack(settings));
    }

    @Test
    public void turningTheSwitchOffClearsThePinOnlyAfterTheRightPin() throws Exception {
        prefs.setPIN("1234");
        SettingActivity settings = open(SettingActivity.class);
        tap(settings, R.id.switch_app_lock);
        Activity lock = openNext(settings);
        // With a PIN set, the switch asks to check it before turning off, and leaving the check
        // keeps the PIN.
        assertEquals(SettingActivity.KEY_CHECK_PIN, action());
        lock.onBackPressed();
        returnResult(settings, lock);
        assertTrue(prefs.hasPIN());

        tap(settings, R.id.switch_app_lock);
        lock = openNext(settings);
        typePin(lock, "1234");
        returnResult(settings, lock);
        // Only after the right PIN is the PIN cleared and the change row hidden again.
        assertFalse(prefs.hasPIN());
        assertEquals(View.GONE, settings.findViewById(R.id.relativeLayout_change_app_lock).getVisibility());
    }

    @Test
    public void settingsOpenOnlyAfterTheRightPin() throws Exception {
        prefs.setPIN("1234");
        MainActivity home = open(MainActivity.class);
        tap(home, R.id.btn_setting);
        Activity lock = openNext(home);
        // A wrong PIN keeps the guard open, and Settings is not started.
        typePin(lock, "1111");
        assertFalse(lock.isFinishing());
        typePin(lock, "1234");
        returnResult(home, lock);
        // After the right PIN is returned, home starts Settings.
        assertEquals(SettingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The home screen recreated, as on rotation, while the lock screen is open.
        ActivityController<MainActivity> recreated = Robolectric.buildActivity(MainActivity.class).setup();
        tap(recreated.get(), R.id.btn_setting);
        lock = openNext(recreated.get());
        // recreate replaces the activity that started the lock screen, so the result has to reach
        // the new instance. That instance must still open Settings when it gets KEY_CHECK_PIN as
        // the request code with the lock screen's result.
        recreated.recreate();
        typePin(lock, "1234");
        // onActivityResult is protected, so it is reached by reflection and called directly on the
        // recreated activity.
        Method onResult = MainActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onResult.setAccessible(true);
        onResult.invoke(recreated.get(), SettingActivity.KEY_CHECK_PIN, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        assertEquals(SettingActivity.class.getName(),
                shadowOf(recreated.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnTheGuardOpensNothing() throws Exception {
        prefs.setPIN("1234");
        MainActivity home = open(MainActivity.class);
        tap(home, R.id.btn_setting);
        Activity lock = openNext(home);
        lock.onBackPressed();
        returnResult(home, lock);
        // Back on the guard returns no success, and home starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void moreIsGuardedOnlyWhenItsBoxIsSet() throws Exception {
        prefs.setPIN("1234");
        MainActivity home = open(MainActivity.class);
        tap(home, R.id.btn_more);
        // With a PIN set but the More box unset, More opens directly without the lock screen.
        assertTrue(openNext(home) instanceof MoreActivity);

        prefs.setPasswordForMoreActivity(true);
        tap(home, R.id.btn_more);
        // Once the box is set, More is reached only through the lock screen.
        Activity lock = openNext(home);
        typePin(lock, "1234");
        returnResult(home, lock);
        assertEquals(MoreActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordOptionsAreStoredAndShownAgain() {
        SettingActivity settings = open(SettingActivity.class);
        tap(settings, R.id.checkbox_ask_startup_password);
        tap(settings, R.id.checkbox_more_activity_password);
        // Each checkbox tap stores its option at once.
        assertTrue(prefs.isStartupPasswordSet());
        assertTrue(prefs.isMoreActivityPasswordSet());

        // A freshly opened settings screen reads the stored options back into the boxes, and
        // unticking one clears it.
        settings = open(SettingActivity.class);
        assertTrue(((CheckBox) settings.findViewById(R.id.checkbox_ask_startup_password)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.checkbox_more_activity_password)).isChecked());
        tap(settings, R.id.checkbox_more_activity_password);
        assertFalse(prefs.isMoreActivityPasswordSet());
    }

    /**
     * Each row opens a dialog with one EditText and a confirm button; the value is put in the
     * field and then confirmed.
     */
    private static void edit(Activity deviceScreen, int row, String value) {
        tap(deviceScreen, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(value);
        dialog.findViewById(R.id.button_confirm).performClick();
    }

    private Activity openRow(ActivityController<SettingActivity> settings) throws Exception {
        // Pausing and resuming settings lets the list pick up the stored device before the first
        // row is tapped.
        settings.pause().resume();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        RecyclerView list = settings.get().findViewById(R.id.recyclerView);
        list.getChildAt(0).performClick();
        return openNext(settings.get());
    }

    @Test
    public void aDeviceIsAddedEditedAndDeleted() throws Exception {
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        tap(settings.get(), R.id.btn_device);
        Activity form = openNext(settings.get());
        // A new device form hides the delete button.
        assertEquals(View.GONE, form.findViewById(R.id.btn_delete).getVisibility());
        edit(form, R.id.relativeLayout_change_device_name, "home");
        // 12 digits are typed for the number and 7 characters for the password, yet 09121234567
        // and 12345 are stored. Only the first 11 and the first 5 characters are kept.
        edit(form, R.id.relativeLayout_change_device_phone_number, "091212345678");
        edit(form, R.id.relative_layout_change_device_password, "1234567");
        tap(form, R.id.checkbox_relay);
        // Spinner position 1 becomes the device's simCard.
        select(form.findViewById(R.id.spiner_phone_type), 1);
        tap(form, R.id.btn_submit);
        // Submit saves the device and closes the form.
        assertTrue(form.isFinishing());
        Device added = prefs.getDevices().get(0);
        assertEquals("home", added.getName());
        assertEquals("09121234567", added.getSIMCardNumber());
        assertEquals("12345", added.getPassword());
        assertTrue(added.isRelayOneAsDoorOpener());
        assertEquals(1, added.getSimCard());

        form = openRow(settings);
        // The form opened from a stored row shows delete and the saved SIM position.
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_delete).getVisibility());
        assertEquals(1, ((Spinner) form.findViewById(R.id.spiner_phone_type)).getSelectedItemPosition());
        edit(form, R.id.relativeLayout_change_device_name, "office");
        tap(form, R.id.btn_submit);
        // Editing keeps a single device: the entry is replaced in place, and fields that were not
        // edited keep their values.
        assertEquals(1, prefs.getDevices().size());
        assertEquals("office", prefs.getDevices().get(0).getName());
        assertEquals("09121234567", prefs.getDevices().get(0).getSIMCardNumber());

        form = openRow(settings);
        tap(form, R.id.btn_delete);
        // Delete asks first, and confirming removes the only device.
        confirm();
        assertTrue(prefs.getDevices().isEmpty());
    }

    @Test
    public void deletingAnEarlierDeviceKeepsTheActiveOne() {
        store(device("a", "0911", "1", false), device("b", "0912", "2", false), device("c", "0913", "3", false));
        // Deleting position 0 while position 2 is active must move the active index down to 1, so
        // that it still points at c.
        prefs.setActiveDevicePosition(2);
        // The position extra opens the form on an existing device.
        Intent edit = new Intent().putExtra("position", 0);
        tap(Robolectric.buildActivity(DeviceActivity.class, edit).setup().get(), R.id.btn_delete);
        confirm();
        assertEquals("c", prefs.getDevices().get(prefs.getActiveDevicePosition()).getName());
    }

    @Test
    public void anEmptyFieldIsNotSaved() {
        DeviceActivity form = open(DeviceActivity.class);
        edit(form, R.id.relativeLayout_change_device_name, "home");
        edit(form, R.id.relative_layout_change_device_password, "123");
        // No phone number was entered, so submit shows the fill-in toast, keeps the form open and
        // stores nothing.
        tap(form, R.id.btn_submit);
        assertEquals("لطفا اطلاعات را تکمیل کنید.", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(prefs.getDevices().isEmpty());
    }
}
