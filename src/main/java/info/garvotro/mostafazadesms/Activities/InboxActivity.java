/*
 * Shows the SMS history with the active device. Messages whose address contains the device's SIM
 * number, with a leading 0 dropped, are read from the system SMS provider into smsList. smsList is
 * a list of body/date/type maps shared with SMSAdapter. onCreate fills it for the stored active
 * device. onResume builds the device spinner, and each selection reloads the same list and saves
 * the new active position.
 */
package info.garvotro.mostafazadesms.Activities;

import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import info.garvotro.mostafazadesms.Adapters.SMSAdapter;
import info.garvotro.mostafazadesms.BaseApplication;
import info.garvotro.mostafazadesms.Model.Device;
import info.garvotro.mostafazadesms.R;
import info.garvotro.mostafazadesms.Utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InboxActivity extends BaseActivity {

    SharedPrefManager sharedPrefManager;
    private SMSAdapter smsAdapter;
    /**
     * The adapter holds this same list. It is cleared and refilled in place, never replaced, so
     * notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<HashMap<String, String>> smsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        initializeToolbar();

        sharedPrefManager = BaseApplication.getSharedPrefManager();
        smsList = new ArrayList<>();
        ArrayList<Device> devices = sharedPrefManager.getDevices();
        int activePosition = sharedPrefManager.getActiveDevicePosition();
        // Bounds-checked because the stored position may be -1, or past the end before onResume
        // clamps it; the spinner then loads the messages of the device it selects.
        if (activePosition >= 0 && activePosition < devices.size()) {
            Device device = devices.get(activePosition);
            String deviceNumber = device.getSIMCardNumber();
            // Dropping the leading 0 lets a partial match also find addresses stored with a
            // country prefix. For example, "0555123" becomes "555123", which matches both
            // "0555123" and "+1555123".
            String number = deviceNumber.startsWith("0") ? deviceNumber.substring(1) : deviceNumber;

            String filter = "address LIKE ?";
            // The number is passed as a selection argument to the LIKE pattern rather than written
            // into the SQL text.
            Cursor cur = this.getContentResolver().query(Uri.parse("content://sms/"), new String[]{"body", "date", "type"}, filter, new String[]{"%" + number + "%"}, null);
            if (cur.moveToFirst()) {
                do {
                    HashMap<String, String> sms = new HashMap<>();
                    sms.put("body", cur.getString(cur.getColumnIndex("body")));
                    sms.put("date", cur.getString(cur.getColumnIndex("date")));
                    sms.put("type", cur.getString(cur.getColumnIndex("type")));
                    smsList.add(sms);
                } while (cur.moveToNext());
            } else {
                Toast.makeText(InboxActivity.this, "پیامی موجود نیست", Toast.LENGTH_LONG).show();
            }
            cur.close();
        }
        smsAdapter = new SMSAdapter(smsList, InboxActivity.class.getSimpleName());
        // The third argument reverses the layout, so the adapter's first item is drawn at the
        // bottom.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(smsAdapter);
    }

    private void initializeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Spinner sprDevices = findViewById(R.id.spinner_devices);
        List<String> list = new ArrayList<>();
        for (Device device : sharedPrefManager.getDevices()) {
            list.add(device.getName());
        }

        // The no-device label and the spinner are only swapped when at least one device exists.
        // Otherwise the layout's initial visibility stays.
        if (list.size() > 0) {
            findViewById(R.id.tv_no_device).setVisibility(View.GONE);
            sprDevices.setVisibility(View.VISIBLE);
        }


        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_phone_type, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_device);
        sprDevices.setAdapter(dataAdapter);

        // Clamps an index left past the end by a deletion. Example: with 3 devices and a stored
        // index of 5, it becomes 2. With no devices it becomes -1, which is why onCreate checks
        // for values below 0.
        if (sharedPrefManager.getActiveDevicePosition() >= list.size()) {
            sharedPrefManager.setActiveDevicePosition(list.size()-1);
        }
        sprDevices.setSelection(sharedPrefManager.getActiveDevicePosition());

        sprDevices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Saving the selection here makes BaseApplication.sendSMS send to this device.
                sharedPrefManager.setActiveDevicePosition(i);
                ((TextView) view).setTextColor(Color.WHITE);
                // Clearing first keeps messages from the previously selected device out of the
                // list.
                smsList.clear();

                Device device = sharedPrefManager.getDevices().get(i);
                String deviceNumber = device.getSIMCardNumber();
                String number = deviceNumber.startsWith("0") ? deviceNumber.substring(1) : deviceNumber;

                String filter = "address LIKE ?";
                Cursor cur = InboxActivity.this.getContentResolver().query(Uri.parse("content://sms/"), new String[]{"body", "date", "type"}, filter, new String[]{"%" + number + "%"}, null);
                if (cur.moveToFirst()) {
                    do {
                        HashMap<String, String> sms = new HashMap<>();
                        sms.put("body", cur.getString(cur.getColumnIndex("body")));
                        sms.put("date", cur.getString(cur.getColumnIndex("date")));
                        sms.put("type", cur.getString(cur.getColumnIndex("type")));
                        smsList.add(sms);
                    } while (cur.moveToNext());
                } else {
                    Toast.makeText(InboxActivity.this, "پیامی موجود نیست", Toast.LENGTH_LONG).show();
                }
                cur.close();
                // Needed because the list was changed directly rather than through the adapter.
                smsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button, returning to whichever screen
        // opened this one.
        onBackPressed();
        return true;
    }
}
