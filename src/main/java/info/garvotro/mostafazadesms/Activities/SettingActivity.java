/*
 * Manages the app lock and lists the stored devices. The lock switch starts LockScreenActivity for
 * a result: turning it on asks to set a PIN, turning it off asks to check the PIN under request
 * code KEY_DESTROY_PIN, and the change row asks to reset it. onActivityResult reports the outcome,
 * then resyncs the switch and change row from hasPIN(). During that programmatic change,
 * isCheckedByUser keeps the switch's own handler from reacting. Two checkboxes write the startup
 * and more-screen password flags, and a RecyclerView of devices is refreshed on each resume.
 */
package info.garvotro.mostafazadesms.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zcw.togglebutton.ToggleButton;

import info.garvotro.mostafazadesms.Adapters.DeviceAdapter;
import info.garvotro.mostafazadesms.BaseApplication;
import info.garvotro.mostafazadesms.Model.Device;
import info.garvotro.mostafazadesms.R;
import info.garvotro.mostafazadesms.Utils.SharedPrefManager;

import java.util.ArrayList;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * KEY_ACTION is the extra that carries the mode for LockScreenActivity, and KEY_RESULT is the
     * boolean extra read back from its result. The int codes below serve both as those modes and
     * as request codes.
     */
    public static final String KEY_ACTION = "KEY_ACTION";
    public static final String KEY_RESULT = "KEY_RESULT";
    public static final int KEY_SET_PIN = 341;
    public static final int KEY_CHECK_PIN = 96;
    public static final int KEY_CHECK_MAIN_PIN = 99;
    public static final int KEY_DESTROY_PIN = 378;
    public static final int KEY_RESET_PIN = 832;

    ToggleButton appLockSwitch;
    private RelativeLayout changeAppLockRelativeLayout;
    private CheckBox startupPassword;
    private CheckBox moreActivityPassword;
    /**
     * False only while the switch is being set from code. onToggle ignores changes during that
     * time and always sets the flag back to true.
     */
    boolean isCheckedByUser = true;
    SharedPrefManager sharedPrefManager;

    /**
     * Created once in initializeViews; onResume swaps its data instead of building a new adapter.
     */
    private DeviceAdapter deviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        sharedPrefManager = BaseApplication.getSharedPrefManager();
        Button editDeviceBtn = findViewById(R.id.btn_device);
        editDeviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SettingActivity.this, DeviceActivity.class));
            }
        });
        appLockSwitch = findViewById(R.id.switch_app_lock);
        changeAppLockRelativeLayout = findViewById(R.id.relativeLayout_change_app_lock);
        initializeToolbar();
        // The initial switch state follows whether a PIN is stored, and the change-PIN row only
        // shows when one is.
        if (sharedPrefManager.hasPIN()) {
            isCheckedByUser = false; // avoid handling "onToggle" for setToggleOn()
            appLockSwitch.setToggleOn(true);
            isCheckedByUser = true;
            changeAppLockRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            isCheckedByUser = false;
            appLockSwitch.setToggleOff(false);
            isCheckedByUser = true;
            changeAppLockRelativeLayout.setVisibility(View.GONE);
        }

        appLockSwitch.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on && isCheckedByUser) {
                    Intent lockIntent = new Intent(SettingActivity.this, LockScreenActivity.class);
                    lockIntent.putExtra(KEY_ACTION, KEY_SET_PIN);
                    startActivityForResult(lockIntent, KEY_SET_PIN);
                } else if (!on && isCheckedByUser) {
                    Intent lockIntent = new Intent(SettingActivity.this, LockScreenActivity.class);
                    lockIntent.putExtra(KEY_ACTION, KEY_CHECK_PIN);
                    startActivityForResult(lockIntent, KEY_DESTROY_PIN);
                }
                isCheckedByUser = true;
            }
        });

        // The activity itself handles the change row and both checkboxes, dispatching on view id
        // in onClick.
        changeAppLockRelativeLayout.setOnClickListener(this);

        initializeViews();
    }

    public void initializeViews() {
        startupPassword = findViewById(R.id.checkbox_ask_startup_password);
        moreActivityPassword = findViewById(R.id.checkbox_more_activity_password);
        startupPassword.setOnClickListener(this);
        moreActivityPassword.setOnClickListener(this);
        // The checkboxes start from the stored flags, and their clicks write the new checked state
        // back.
        startupPassword.setChecked(sharedPrefManager.isStartupPasswordSet());
        moreActivityPassword.setChecked(sharedPrefManager.isMoreActivityPasswordSet());

        ArrayList<Device> devices = sharedPrefManager.getDevices();
        log(devices.size()+" ");
        deviceAdapter = new DeviceAdapter(devices);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        RecyclerView rc = findViewById(R.id.recyclerView);
        rc.setLayoutManager(linearLayoutManager);
        rc.setAdapter(deviceAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads devices from storage whenever the screen returns, for example after
        // DeviceActivity has edited them.
        deviceAdapter.setData(sharedPrefManager.getDevices());
    }

    private void initializeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relativeLayout_change_app_lock: {
                Intent lockIntent = new Intent(this, LockScreenActivity.class);
                lockIntent.putExtra(KEY_ACTION, KEY_RESET_PIN);
                startActivityForResult(lockIntent, KEY_RESET_PIN);
                break;
            }
            case R.id.checkbox_ask_startup_password:
                // By the time onClick runs, the checkbox has already toggled, so isChecked() is
                // the new value to store.
                sharedPrefManager.setAskPasswordAtStart(startupPassword.isChecked());
                break;
            case R.id.checkbox_more_activity_password:
                sharedPrefManager.setPasswordForMoreActivity(moreActivityPassword.isChecked());
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set and reset results only show a message; this method does not write the PIN for them.
        if (requestCode == KEY_SET_PIN) {
            if (resultCode == RESULT_OK) {
                showSnack(R.string.new_pin_set);
            }
        } else if (requestCode == KEY_RESET_PIN) {
            if (resultCode == RESULT_OK) {
                showSnack(R.string.pin_changed);
            } else if (resultCode == RESULT_CANCELED) {
                showSnack(R.string.unsuccessful_operation);
            }
        } else if (requestCode == KEY_DESTROY_PIN) {
            // Clears the PIN and hides the change row only when the result intent carries
            // KEY_RESULT as true. A missing intent or a false value leaves both as they are.
            if (data != null && data.getBooleanExtra(KEY_RESULT, false)) {
                sharedPrefManager.setPIN("");
                changeAppLockRelativeLayout.setVisibility(View.GONE);
            }
        }

        //در غیر این صورت شک را از حالت فعال در میاره قبلا فعال کردیم در گرفتن پین شکست خورده
        if (sharedPrefManager.hasPIN()) {
            isCheckedByUser = false; // avoid handling "onToggle" for setToggleOn()
            appLockSwitch.setToggleOn(true);
            isCheckedByUser = true;
            changeAppLockRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            // For example, if the switch was turned on but setting the PIN was cancelled, hasPIN()
            // is false. The switch then goes back off without starting another lock screen.
            isCheckedByUser = false;
            appLockSwitch.setToggleOff(false);
            isCheckedByUser = true;
            changeAppLockRelativeLayout.setVisibility(View.GONE);
        }
    }

}
