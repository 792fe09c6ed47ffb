/*
 * Opens the More and Relay screens over stored devices, presses buttons found by tag inside the
 * container and confirms the dialog. It then checks the SMS recorded for subscription 1, whose
 * text is the password, #, and the tag. A confirmed send starts a 30 second wait, during which a
 * press only shows a toast. The tests therefore set MoreActivity.sendSMSTimeout back to 0 between
 * sends.
 */
package info.garvotro.mostafazadesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import info.garvotro.mostafazadesms.Activities.MoreActivity;
import info.garvotro.mostafazadesms.Activities.RelayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 and 12: the More and Relay command buttons. */
public class CommandsTest extends AppTestBase {

    /**
     * A button's view tag is also the command code that goes after the #.
     */
    private static void press(Activity screen, String tag) {
        View button = ((ViewGroup) screen.findViewById(R.id.container)).findViewWithTag(tag);
        button.performClick();
    }

    @Test
    public void moreSendsEachButtonsTagThenWaits() {
        store(device("home", "09121234567", "12345", false));
        MoreActivity more = open(MoreActivity.class);
        // Only two touchable views are in the container, and these carry the tags 33 and 44.
        assertEquals(2, more.findViewById(R.id.container).getTouchables().size());

        press(more, "33");
        confirm();
        assertEquals("09121234567", lastSms().getDestinationAddress());
        assertEquals("12345#33", lastSms().getText());

        press(more, "44");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ثانیه صبر کنید"));
        // Zeroing the countdown ends the wait at once, so the next press opens the confirm dialog
        // again.
        MoreActivity.sendSMSTimeout = 0;
        press(more, "44");
        confirm();
        assertEquals("12345#44", lastSms().getText());
    }

    @Test
    public void relaySendsOnAndOff() throws Exception {
        store(device("home", "09121234567", "12345", false));
        MoreActivity more = open(MoreActivity.class);
        tap(more, R.id.relay_control);
        Activity relay = openNext(more);
        assertEquals(View.VISIBLE, relay.findViewById(R.id.linearLayout_relay_1_off).getVisibility());

        press(relay, "21");
        confirm();
        assertEquals("12345#21", lastSms().getText());
        MoreActivity.sendSMSTimeout = 0;
        press(relay, "20");
        confirm();
        assertEquals("12345#20", lastSms().getText());
    }

    @Test
    public void aDoorOpenerHidesRelayOneOffForTheChosenDevice() {
        // The first device, at the default active position 0, uses relay one as a door opener. Its
        // relay-one-off row is therefore hidden and its label changes. Choosing the second device
        // brings the row back, and the command goes out with that device's password, 999.
        store(device("gate", "09121234567", "12345", true), device("home", "09351112233", "999", false));
        RelayActivity relay = open(RelayActivity.class);
        assertEquals(View.GONE, relay.findViewById(R.id.linearLayout_relay_1_off).getVisibility());
        assertEquals("درب بازکن فعال", text(relay, R.id.textView_relay1));

        select((Spinner) relay.findViewById(R.id.spinner_devices), 1);
        assertEquals(View.VISIBLE, relay.findViewById(R.id.linearLayout_relay_1_off).getVisibility());
        assertEquals("رله 1 روشن", text(relay, R.id.textView_relay1));
        press(relay, "20");
        confirm();
        assertEquals("999#20", lastSms().getText());
    }
}
