/*
 * Fills Robolectric's SMS provider under the sms authority with received and sent messages, opens
 * InboxActivity and reads the RecyclerView rows. It checks which messages match the active
 * device's number, their order, the side and image each row gets, and the elapsed-time text. It
 * also checks that an out-of-range or changed active position reloads the list.
 */
package info.garvotro.mostafazadesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.garvotro.mostafazadesms.Activities.InboxActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import telephony.SmsProvider;

/** Job 15: the messages to and from the active device. */
public class InboxTest extends AppTestBase {

    @Before
    public void registerSmsProvider() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
    }

    /**
     * type follows Android's SMS table, where 1 is received and 2 is sent. date is now minus ago,
     * in milliseconds.
     */
    private static void message(String address, String body, long ago, int type) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", System.currentTimeMillis() - ago);
        values.put("type", type);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/"), values);
    }

    private static View row(RecyclerView list, int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theDevicesMessagesAreListedNewestAtTheBottom() {
        // The device is stored as 09121234567. The received message from +989121234567 still
        // matches it and +989350000000 does not, which gives the two rows checked below.
        message("+989121234567", "status ok", TimeUnit.HOURS.toMillis(2), 1);
        message("09121234567", "12345#33", TimeUnit.MINUTES.toMillis(5), 2);
        message("+989350000000", "elsewhere", TimeUnit.MINUTES.toMillis(1), 1);
        store(device("home", "09121234567", "12345", false));
        InboxActivity inbox = open(InboxActivity.class);
        // Idling 100 ms lets the screen's loading and spinner selection run.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        RecyclerView list = inbox.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        View sent = row(list, 0), received = row(list, 1);
        // Row 0 holds the newer message, sent 5 minutes ago, yet is laid out lower, so the newest
        // message appears at the bottom.
        assertTrue(sent.getTop() > received.getTop());

        assertEquals("12345#33", text(sent, R.id.textView_sms));
        // For 5 minutes, TimeAgo skips years, months, days and hours, each larger than the
        // duration, stops at minutes and divides by one minute to get 5.
        assertEquals("5 دقیقه پیش", text(sent, R.id.textView_date));
        // Sent rows align to the end and show the user image; received rows align to the start and
        // show the circuit image.
        assertEquals(Gravity.END, ((RelativeLayout) sent).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.VISIBLE, sent.findViewById(R.id.user_image).getVisibility());
        assertEquals(View.GONE, sent.findViewById(R.id.circuit_image).getVisibility());

        assertEquals("status ok", text(received, R.id.textView_sms));
        // For 2 hours, the hour is the first unit not larger than the duration, and 2 h / 1 h
        // gives 2.
        assertEquals("2 ساعت پیش", text(received, R.id.textView_date));
        assertEquals(Gravity.START, ((RelativeLayout) received).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.VISIBLE, received.findViewById(R.id.circuit_image).getVisibility());
    }

    @Test
    public void aStaleActiveDeviceIsPulledBackIntoRange() {
        message("+989121234567", "status ok", TimeUnit.DAYS.toMillis(3), 1);
        store(device("home", "09121234567", "12345", false));
        // Position 1 with one device is out of range; the screen sets it back to 0 and still lists
        // that device's message.
        prefs.setActiveDevicePosition(1);
        InboxActivity inbox = open(InboxActivity.class);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0, prefs.getActiveDevicePosition());
        assertEquals(1, ((RecyclerView) inbox.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void choosingAnotherDeviceReloadsItsMessages() {
        message("+989121234567", "status ok", TimeUnit.DAYS.toMillis(3), 1);
        store(device("home", "09121234567", "12345", false), device("shop", "09351112233", "999", false));
        InboxActivity inbox = open(InboxActivity.class);
        RecyclerView list = inbox.findViewById(R.id.recyclerView);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // 3 days is below the 30-day unit, so the day unit applies and gives 3.
        assertEquals("3 روز پیش", text(row(list, 0), R.id.textView_date));

        select((Spinner) inbox.findViewById(R.id.spinner_devices), 1);
        assertEquals(1, prefs.getActiveDevicePosition());
        // The second device has no messages: the list empties and the empty-list toast is shown.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("پیامی موجود نیست", ShadowToast.getTextOfLatestToast());
    }
}
