/*
 * Shows relay command buttons for the active device, with a spinner to pick that device. Each
 * touchable sends its tag to Utils.confirmDialog, but only while MoreActivity.sendSMSTimeout is 0.
 * This screen keeps no timer, so the counter only falls through MoreActivity's ticks. When the
 * chosen device uses relay one as a door opener, relay one's off control is hidden and its label
 * changed. This happens in onCreate and again whenever the spinner selection changes.
 */
package info.garvotro.mostafazadesms.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import de.hdodenhof.circleimageview.CircleImageView;

import info.garvotro.mostafazadesms.BaseApplication;
import info.garvotro.mostafazadesms.Model.Device;
import info.garvotro.mostafazadesms.R;
import info.garvotro.mostafazadesms.Utils.SharedPrefManager;
import info.garvotro.mostafazadesms.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RelayActivity extends BaseActivity {
    SharedPrefManager sharedPrefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relay);
        initializeToolbar();
        sharedPrefManager = BaseApplication.getSharedPrefManager();

        LinearLayout container = findViewById(R.id.container);
        // As in MoreActivity, every touchable here must be a CircleImageView with a tag naming the
        // command. They are collected before relay one's off control may be hidden, so it
        // still works when another device is chosen.
        final List<View> touchables = container.getTouchables();
        LinearLayout relayOneOff = findViewById(R.id.linearLayout_relay_1_off);
        ArrayList<Device> devices = sharedPrefManager.getDevices();
        int activePosition = sharedPrefManager.getActiveDevicePosition();
        // Checks bounds first, because the stored position can be -1 when there are no devices, or
        // stale after devices were removed.
        if (activePosition >= 0 && activePosition < devices.size()
                && devices.get(activePosition).isRelayOneAsDoorOpener()) {
            relayOneOff.setVisibility(View.GONE);
            // Relay one is used as door opener: hide its off control and label it accordingly.
            ((TextView)findViewById(R.id.textView_relay1)).setText("درب بازکن فعال");
        }

        for (View touchable : touchables) {
            touchable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same gate as MoreActivity: any nonzero countdown, for example 7, shows a
                    // toast and sends nothing.
                    if (MoreActivity.sendSMSTimeout == 0) {
                        Utils.confirmDialog(RelayActivity.this, v.getTag().toString());
                    } else {
                        Toast.makeText(RelayActivity.this, "باید " + MoreActivity.sendSMSTimeout + " ثانیه صبر کنید.", Toast.LENGTH_LONG).show();
                    }
                }
            });

            touchable.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The border turns green on press and white on release or cancel. Returning
                    // false lets the click listener above still run.
                    CircleImageView cv = (CircleImageView) v;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        cv.setBorderColor(getResources().getColor(R.color.green));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        cv.setBorderColor(getResources().getColor(R.color.white));
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        cv.setBorderColor(getResources().getColor(R.color.white));
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Spinner spDevices = findViewById(R.id.spinner_devices);
        List<String> devicesList = new ArrayList<>();
        // Kept final for the selection listener, which indexes it by spinner position. Both come
        // from this one list, so spinner position i is devices.get(i).
        final ArrayList<Device> devices = sharedPrefManager.getDevices();
        for (Device device : devices) {
            devicesList.add(device.getName());
        }

        if (devicesList.size() > 0) {
            findViewById(R.id.tv_no_device).setVisibility(View.GONE);
            spDevices.setVisibility(View.VISIBLE);
        }

        ArrayAdapter<String> devicesSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_phone_type, devicesList);
        devicesSpinnerAdapter.setDropDownViewResource(R.layout.spinner_device);
        spDevices.setAdapter(devicesSpinnerAdapter);
        // Clamps the stored position to the last device, or to -1 when the list is empty, before
        // selecting it. For example, 2 devices and a stored 4 give 1.
        if (sharedPrefManager.getActiveDevicePosition() >= devicesList.size()) {
            sharedPrefManager.setActiveDevicePosition(devicesList.size() - 1);
        }
        spDevices.setSelection(sharedPrefManager.getActiveDevicePosition());
        spDevices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The new index becomes the active device for every screen that reads
                // SharedPrefManager.
                sharedPrefManager.setActiveDevicePosition(position);
                // The off control and relay one's label follow the selected device.
                LinearLayout relayOneOff = RelayActivity.this.findViewById(R.id.linearLayout_relay_1_off);
                TextView relayOneLabel = RelayActivity.this.findViewById(R.id.textView_relay1);
                if (devices.get(position).isRelayOneAsDoorOpener()) {
                    relayOneOff.setVisibility(View.GONE);
                    relayOneLabel.setText("درب بازکن فعال");
                } else {
                    // This branch restores the off control and the plain relay label. Otherwise a
                    // door-opener device chosen earlier would leave them changed for a device that
                    // is not one.
                    relayOneOff.setVisibility(View.VISIBLE);
                    relayOneLabel.setText("رله 1 روشن");
                }
                ((TextView) view).setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Hides the title and shows the up arrow; onSupportNavigateUp maps the arrow to a back press.
     */
    public void initializeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
