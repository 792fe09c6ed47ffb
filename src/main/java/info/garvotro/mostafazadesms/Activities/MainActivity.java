/*
 * Runs the home screen: six round buttons, a spinner that selects the active saved device, and PIN
 * gating through LockScreenActivity. When a startup PIN is required, the main layout is inflated
 * only after the lock screen returns RESULT_OK for KEY_CHECK_MAIN_PIN. Protected screens are
 * opened through startActivityWithLock, which stores the target in destination and opens it on a
 * KEY_CHECK_PIN success. A one-second timer counts down MoreActivity.sendSMSTimeout, which gates
 * the lock and unlock buttons; only the timer last registered in onResume counts.
 */
package info.garvotro.mostafazadesms.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    SharedPrefManager sharedPrefManager;
    /**
     * Filled only by initializeButtons, so it stays null until the main layout is set.
     */
    CircleImageView[] circleImageViews;
    /**
     * Remembered across the lock-screen round trip and opened when request KEY_CHECK_PIN returns
     * RESULT_OK.
     */
    Class destination;

    /**
     * Guards onResume, because the spinner and the no-device text exist only after the main layout
     * is inflated.
     */
    boolean isContentViewSet = false;
    private Timer timeoutTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPrefManager = BaseApplication.getSharedPrefManager();
        // The main layout is inflated only after request KEY_CHECK_MAIN_PIN returns RESULT_OK.
        if (sharedPrefManager.hasPIN() && sharedPrefManager.isStartupPasswordSet()) {
            // The destination passed here is not used, because the KEY_CHECK_MAIN_PIN result
            // inflates the layout instead of starting an activity.
            startActivityWithLock(SettingActivity.KEY_CHECK_MAIN_PIN, MainActivity.class);
        } else {
            setContentView(R.layout.activity_main);
            isContentViewSet = true;
            initializeActivity();
        }
        // Restored after a recreation, so the screen behind the lock still opens when it returns.
        if (savedInstanceState != null)
            destination = (Class) savedInstanceState.getSerializable("destination");
        // counts the SMS send timeout down once per second
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Only the timer of the screen resumed last counts.
                        if (MoreActivity.countdownTimer != timeoutTimer) return;
                        // The countdown stops at zero and never goes negative; the buttons treat
                        // zero as ready.
                        if (MoreActivity.sendSMSTimeout != 0)
                            MoreActivity.sendSMSTimeout--;
                    }
                });
            }
        };

        // The task runs on the timer's own thread, so the decrement is posted with runOnUiThread
        // to run on the same thread that reads the value in onClick.
        timeoutTimer = new Timer();
        timeoutTimer.schedule(timerTask , 0 , 1000);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("destination", destination);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer thread; otherwise ticks would keep running after this
        // activity is gone.
        timeoutTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes this instance's timer the one allowed to decrement the shared countdown.
        MoreActivity.countdownTimer = timeoutTimer;

        if (isContentViewSet) {
            Spinner spinner = findViewById(R.id.spinner_devices);

            List<String> spinnerArray = new ArrayList<>();
            for (Device device : sharedPrefManager.getDevices()) {
                spinnerArray.add(device.getName());
            }

            // Visibility changes only when at least one device exists; with none, the layout's own
            // visibility settings stay in place.
            if (spinnerArray.size() > 0) {
                findViewById(R.id.tv_no_device).setVisibility(View.GONE);
                spinner.setVisibility(View.VISIBLE);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    this, R.layout.spinner_phone_type, spinnerArray);

            adapter.setDropDownViewResource(R.layout.spinner_device);
            spinner.setAdapter(adapter);

            // Keeps the stored index in range after devices are removed; for example, a stored
            // position of 3 with 2 devices becomes 1.
            if (sharedPrefManager.getActiveDevicePosition() >= spinnerArray.size())
                sharedPrefManager.setActiveDevicePosition(spinnerArray.size() - 1);

            spinner.setSelection(sharedPrefManager.getActiveDevicePosition());

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    sharedPrefManager.setActiveDevicePosition(i);
                    ((TextView) view).setTextColor(Color.WHITE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    public void initializeActivity() {
        initializeToolbar();
        initializeButtons();
    }

    public void initializeToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar has just installed the toolbar, so the action bar is not null here.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public void initializeButtons() {
        circleImageViews = new CircleImageView[]{
                findViewById(R.id.btn_lock),
                findViewById(R.id.btn_unlock),
                findViewById(R.id.btn_setting),
                findViewById(R.id.btn_more),
                findViewById(R.id.btn_info),
                findViewById(R.id.btn_exit)
        };

        for (CircleImageView circleImageView : circleImageViews) {
            // Each button gets both the zoom touch effect and this activity as its click handler.
            circleImageView.setOnTouchListener(Utils.getZoomOnTouchListener());
            circleImageView.setOnClickListener(this);
        }
    }

    /**
     * The request code decides what a RESULT_OK does: KEY_CHECK_PIN opens destination, and
     * KEY_CHECK_MAIN_PIN inflates the main layout.
     */
    public void startActivityWithLock(int requestCode, Class destination) {
        Intent intent = new Intent(this, LockScreenActivity.class);
        // The lock screen always runs in check mode; only the request code tells onActivityResult
        // what to do on success.
        intent.putExtra(SettingActivity.KEY_ACTION, SettingActivity.KEY_CHECK_PIN);
        startActivityForResult(intent, requestCode);
        // Read back in onActivityResult and saved in onSaveInstanceState, so it must hold the
        // screen that this request should open.
        this.destination = destination;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_lock:
                // Sending is allowed only when the countdown is zero; otherwise a toast shows the
                // seconds that remain.
                if (MoreActivity.sendSMSTimeout == 0) {
                    Utils.confirmDialog(this, "11");
                } else {
                    Toast.makeText(this, "باید "+MoreActivity.sendSMSTimeout+" ثانیه صبر کنید.", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.btn_unlock:

                if (MoreActivity.sendSMSTimeout == 0) {
                    Utils.confirmDialog(this, "00");
                } else {
                    Toast.makeText(this, "باید "+MoreActivity.sendSMSTimeout+" ثانیه صبر کنید.", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.btn_setting:
                // Settings are PIN-gated whenever a PIN exists; the More screen also requires
                // isMoreActivityPasswordSet.
                if (sharedPrefManager.hasPIN()) {
                    startActivityWithLock(SettingActivity.KEY_CHECK_PIN, SettingActivity.class);
                } else {
                    startActivity(new Intent(this, SettingActivity.class));
                }
                break;
            case R.id.btn_more:
                if (sharedPrefManager.hasPIN() && sharedPrefManager.isMoreActivityPasswordSet()) {
                    startActivityWithLock(SettingActivity.KEY_CHECK_PIN, MoreActivity.class);
                } else {
                    startActivity(new Intent(this, MoreActivity.class));
                }
                break;
            case R.id.btn_info:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.btn_exit:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("خروج");
                builder.setMessage("آیا از خروج از برنامه مطمئن هستید ؟");
                builder.setNegativeButton("خیر", null);
                builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled check leaves the user on this screen and opens nothing.
        if (requestCode == SettingActivity.KEY_CHECK_PIN) {
            if (resultCode == RESULT_OK) {
                startActivity(new Intent(this, destination));
            }
        } else if (requestCode == SettingActivity.KEY_CHECK_MAIN_PIN) {
            // If the startup check does not return RESULT_OK, the main layout stays uninflated and
            // isContentViewSet stays false.
            if (resultCode == RESULT_OK) {
                setContentView(R.layout.activity_main);
                isContentViewSet = true;
                initializeActivity();
            }
        }
    }
}
