/*
 * Shows the command buttons and navigation circles for the active device, and blocks commands
 * while a shared countdown is above zero. Each tagged touchable in the container opens
 * Utils.confirmDialog with its tag when sendSMSTimeout is 0; otherwise it shows a toast of the
 * seconds left. RelayActivity reads the same static counter. Each instance runs its own one-second
 * Timer, but a tick only lowers the counter when that timer is the one the latest onResume stored
 * in countdownTimer. onResume rebuilds the device spinner from SharedPrefManager and writes the
 * chosen index back as the active device position.
 */
package info.garvotro.mostafazadesms.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import java.util.Timer;
import java.util.TimerTask;

public class MoreActivity extends BaseActivity {
    /**
     * Seconds left before another command may be sent; 0 means commands are allowed. It is static,
     * so RelayActivity's buttons read the same value. Here only the UI-thread ticks change it, one
     * per second, so a value of 5 blocks commands for about five seconds.
     */
    public static int sendSMSTimeout = 0;
    /**
     * The timer of the screen resumed last, the only one that takes the seconds off, so the wait
     * runs at one second a second however many screens are open.
     */
    static Timer countdownTimer;
    /**
     * This instance's ticking timer. It is created in onCreate and cancelled in onDestroy, and
     * onResume copies it into countdownTimer.
     */
    private Timer timeoutTimer;
    SharedPrefManager sharedPrefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        sharedPrefManager = BaseApplication.getSharedPrefManager();
        LinearLayout container = findViewById(R.id.container);
        // Every touchable in the container gets the command handlers below. So each one must be a
        // CircleImageView, which the touch listener casts to, with a non-null tag naming the
        // command.
        final List<View> touchables = container.getTouchables();
        for (View view : touchables) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A command reaches the confirm dialog only when the countdown is exactly 0.
                    // For example, with 12 seconds left the toast says to wait 12 seconds and
                    // nothing is sent.
                    if (sendSMSTimeout == 0) {
                        Utils.confirmDialog(MoreActivity.this, v.getTag().toString());
                    } else {
                        Toast.makeText(MoreActivity.this, "باید " + sendSMSTimeout + " ثانیه صبر کنید.", Toast.LENGTH_LONG).show();
                    }
                }
            });

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    CircleImageView cv = (CircleImageView) v;
                    // The border turns green while pressed and goes back to white on release or
                    // cancel.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        cv.setBorderColor(getResources().getColor(R.color.green));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        cv.setBorderColor(getResources().getColor(R.color.white));
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        cv.setBorderColor(getResources().getColor(R.color.white));
                    }
                    // Returning false leaves the event unconsumed, so the click listener above
                    // still fires on release.
                    return false;
                }
            });
        }

        initializeToolbar();

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer runs its task on a background thread. Posting to the UI thread keeps every
                // read and write of sendSMSTimeout on the same thread as the click handlers.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Ticks from any other instance's timer return here without touching the
                        // counter.
                        if (countdownTimer != timeoutTimer) return;
                        // Counts down to 0 and stops there: 2 becomes 1, then 0, and later ticks
                        // leave it at 0.
                        if (sendSMSTimeout != 0) {
                            sendSMSTimeout -= 1;
                        } else {
                            sendSMSTimeout = 0;
                        }
                    }
                });
            }
        };

        timeoutTimer = new Timer();
        // Delay 0 and period 1000 ms, so the first tick runs at once. Each onCreate starts its own
        // Timer, which onDestroy cancels.
        timeoutTimer.schedule(timerTask, 0, 1000);

        View.OnTouchListener circleOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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
        };

        // The relay control opens RelayActivity without checking for an active device or SIM
        // number, unlike the two circles below.
        CircleImageView workWithRelay = findViewById(R.id.relay_control);
        workWithRelay.setOnTouchListener(circleOnTouchListener);
        workWithRelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MoreActivity.this, RelayActivity.class));
            }
        });

        final CircleImageView timer = findViewById(R.id.timer);
        timer.setOnTouchListener(circleOnTouchListener);
        timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TimerActivity needs an active device (position not -1) that has a SIM number.
                // Otherwise an error dialog asks for the device's SIM number to be entered in
                // settings first.
                if (sharedPrefManager.getActiveDevicePosition() != -1 && sharedPrefManager.getDevices().get(sharedPrefManager.getActiveDevicePosition()).getSIMCardNumber() != null) {
                    startActivity(new Intent(MoreActivity.this, TimerActivity.class));
                } else {
                    final AlertDialog alertDialog = new AlertDialog.Builder(MoreActivity.this).create();
                    alertDialog.setTitle("خطا");
                    alertDialog.setMessage("لطفا ابتدا از قسمت تنظیمات شماره سیم کارت دستگاه را وارد کنید.");
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            // The dialog's decor view is laid out right-to-left when shown, to
                            // match its Persian text.
                            alertDialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        }
                    });
                    alertDialog.show();
                }
            }
        });

        final CircleImageView smsBox = findViewById(R.id.sms_box);
        smsBox.setOnTouchListener(circleOnTouchListener);
        smsBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same gate as the timer circle, here applied before opening InboxActivity.
                if (sharedPrefManager.getActiveDevicePosition() != -1 && sharedPrefManager.getDevices().get(sharedPrefManager.getActiveDevicePosition()).getSIMCardNumber() != null) {
                    startActivity(new Intent(MoreActivity.this, InboxActivity.class));
                } else {
                    final AlertDialog alertDialog = new AlertDialog.Builder(MoreActivity.this).create();
                    alertDialog.setTitle("خطا");
                    alertDialog.setMessage("لطفا ابتدا از قسمت تنظیمات شماره سیم کارت دستگاه را وارد کنید.");
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            alertDialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        }
                    });
                    alertDialog.show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Claims the countdown for this instance. If another MoreActivity resumed earlier, its
        // ticks stop counting from now on.
        countdownTimer = timeoutTimer;
        Spinner spDevices = findViewById(R.id.spinner_devices);
        List<String> devicesList = new ArrayList<>();
        // The spinner list is rebuilt from the stored devices on every resume, so its indexes
        // match the getDevices() order at this moment.
        for (Device device : sharedPrefManager.getDevices()) {
            devicesList.add(device.getName());
        }

        // When devices exist, the no-device label is hidden and the spinner shown. With none,
        // neither visibility is changed here.
        if (devicesList.size() > 0) {
            findViewById(R.id.tv_no_device).setVisibility(View.GONE);
            spDevices.setVisibility(View.VISIBLE);
        }
        ArrayAdapter<String> devicesSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_phone_type, devicesList);
        devicesSpinnerAdapter.setDropDownViewResource(R.layout.spinner_device);
        spDevices.setAdapter(devicesSpinnerAdapter);
        // Clamps a stale active position to the last device. With 3 devices a stored 5 becomes 2;
        // with none it becomes -1, which the timer and inbox circles treat as no device.
        if (sharedPrefManager.getActiveDevicePosition() >= devicesList.size()) {
            sharedPrefManager.setActiveDevicePosition(devicesList.size() - 1);
        }
        spDevices.setSelection(sharedPrefManager.getActiveDevicePosition());
        spDevices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a device makes its index the active one for every screen that reads
                // SharedPrefManager.
                sharedPrefManager.setActiveDevicePosition(position);
                ((TextView) view).setTextColor(Color.WHITE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this instance's ticks. If countdownTimer still points here, the counter pauses
        // until another MoreActivity resumes.
        timeoutTimer.cancel();
    }

    /**
     * Hides the title and shows the up arrow; onSupportNavigateUp turns that arrow into a back
     * press.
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
