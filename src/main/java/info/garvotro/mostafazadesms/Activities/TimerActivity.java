/*
 * Shows and edits the timers of the active device. onCreate wires up the enable checkbox, the
 * RecyclerView and the add button. onResume reloads the devices from SharedPrefManager, fills the
 * list for the stored active position and builds the device spinner, whose selection swaps the
 * list contents. The timers list is shared by reference with TimerAdapter, so changes made in
 * either class appear in the other after a notify call. Each add writes the whole device list back
 * to preferences.
 */
package info.garvotro.mostafazadesms.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import info.garvotro.mostafazadesms.Adapters.TimerAdapter;
import info.garvotro.mostafazadesms.BaseApplication;
import info.garvotro.mostafazadesms.Model.Device;
import info.garvotro.mostafazadesms.Model.Timer;
import info.garvotro.mostafazadesms.R;
import info.garvotro.mostafazadesms.Utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

public class TimerActivity extends BaseActivity{

    private TimerAdapter mAdapter;
    /**
     * This one instance is handed to TimerAdapter and is only changed in place (add, addAll,
     * clear), never reassigned, so the adapter always sees the current contents.
     */
    private ArrayList<Timer> timers = new ArrayList<>();
    /**
     * Set in onResume; the add button reads it, so that handler relies on onResume having run
     * first.
     */
    private ArrayList<Device> devices;
    SharedPrefManager sharedPrefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);

        initializeToolbar();

        sharedPrefManager = BaseApplication.getSharedPrefManager();

        CheckBox enabledCheckBox = findViewById(R.id.checkbox_timer_enabled);
        // The checkbox shows the inverse of the stored flag: it is checked when getTimerEnabled()
        // is false, and the listener below keeps the same inversion when it writes the flag back.
        if (!sharedPrefManager.getTimerEnabled()) {
            enabledCheckBox.setChecked(true);
        }else {
            enabledCheckBox.setChecked(false);
        }

        enabledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    sharedPrefManager.setTimerEnabled(false);
                else
                    sharedPrefManager.setTimerEnabled(true);
            }
        });

        final Gson gson = new GsonBuilder().create();

        // The adapter receives this activity so that it can open its time picker through the
        // activity's fragment manager.
        mAdapter = new TimerAdapter(timers, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);

        FloatingActionButton fab = findViewById(R.id.fab_add_timer);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank Timer is appended and announced at the last index (size 3 gives index
                // 2). The whole list is then set on the active device and every device is saved.
                timers.add(new Timer());
                mAdapter.notifyItemInserted(timers.size() - 1);
                devices.get(sharedPrefManager.getActiveDevicePosition()).setTimers(timers);

                log(gson.toJson(timers));

                sharedPrefManager.setDevices(devices);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        final Spinner spinner = findViewById(R.id.spinner_devices);
        final List<String> deviceList = new ArrayList<>();

        // Reloaded on each resume so that timer edits saved by TimerAdapter while this screen was
        // away are picked up.
        devices = sharedPrefManager.getDevices();

        // Bounds-checked because the stored position may be -1, or past the end before the clamp
        // below; the spinner then loads the timers of the device it selects.
        if (sharedPrefManager.getActiveDevicePosition() >= 0 && sharedPrefManager.getActiveDevicePosition() < devices.size())
            timers.addAll(devices.get(sharedPrefManager.getActiveDevicePosition()).getTimers());
        mAdapter.notifyDataSetChanged();

        for (Device device:devices) {
            deviceList.add(device.getName());
        }

        // With no devices, the "no device" text keeps the visibility set in the layout and the
        // spinner is not made visible.
        if (deviceList.size() > 0) {
            findViewById(R.id.tv_no_device).setVisibility(View.GONE);
            spinner.setVisibility(View.VISIBLE);
        }

        //creating the device spinner
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_phone_type, deviceList);
        dataAdapter.setDropDownViewResource(R.layout.spinner_device);
        spinner.setAdapter(dataAdapter);
        // Clamps a stale position. With 2 devices and a stored position of 5 it becomes 1; with no
        // devices it becomes -1.
        if(sharedPrefManager.getActiveDevicePosition() >= deviceList.size())
            sharedPrefManager.setActiveDevicePosition(deviceList.size() - 1);

        // The stored position is applied before the listener below is attached.
        spinner.setSelection(sharedPrefManager.getActiveDevicePosition());

        //selecting a device loads its timers
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The choice is saved first, so the add button and TimerAdapter save into this
                // device. Devices are then reloaded and the shared list is refilled in place with
                // that device's timers.
                sharedPrefManager.setActiveDevicePosition(position);
                devices = sharedPrefManager.getDevices();
                timers.clear();
                timers.addAll(devices.get(position).getTimers());
                mAdapter.notifyDataSetChanged();
                //change the color of selected item
                // Assumes the spinner row view is a TextView.
                ((TextView) view).setTextColor(Color.WHITE);

            }
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void initializeToolbar() {

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // getSupportActionBar() returns the toolbar set just above, which is why these calls come
        // after setSupportActionBar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
