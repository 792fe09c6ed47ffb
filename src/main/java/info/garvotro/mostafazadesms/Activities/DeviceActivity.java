/*
 * Edit screen for one stored device, or for a new one when the intent has no "position" extra.
 * Values are loaded from SharedPrefManager's device list and edited through one shared text
 * dialog, whose confirm handlers only update the on-screen TextViews. The list is written back
 * only when submit is pressed with name, password and SIM number all non-empty. The SIM spinner's
 * index is turned into a subscription id through simCard, and that id is what the device stores.
 * Delete removes the entry and shifts the active-device position so it keeps pointing at the same
 * device.
 */
package info.garvotro.mostafazadesms.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import info.garvotro.mostafazadesms.BaseApplication;
import info.garvotro.mostafazadesms.Model.Device;
import info.garvotro.mostafazadesms.R;
import info.garvotro.mostafazadesms.Utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceActivity extends BaseActivity implements View.OnClickListener {

    private TextView textViewDeviceSIMCardNumber, textViewDeviceName, textViewDevicePassword;
    private CheckBox checkboxRelay1;
    private Spinner spinnerPhoneType;
    /**
     * Index into sharedPrefManager.getDevices() of the device being edited, or -1 for a new
     * device.
     */
    private int position;
    SharedPrefManager sharedPrefManager;
    /**
     * Set only when position is not -1, so every read of it below is guarded by that check.
     */
    Device device;
    /**
     * Maps spinner index 0 or 1 to a subscription id. The defaults 0 and 1 remain when no active
     * subscription list is read, such as on API 21 or with no SIM.
     */
    int[] simCard = {0, 1};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        sharedPrefManager = BaseApplication.getSharedPrefManager();
        position = getIntent().getIntExtra("position", -1);
        initializeViews();
    }


    public void initializeViews() {
        RelativeLayout phoneNumber = findViewById(R.id.relativeLayout_change_device_phone_number);
        RelativeLayout password = findViewById(R.id.relative_layout_change_device_password);
        RelativeLayout name = findViewById(R.id.relativeLayout_change_device_name);

        textViewDeviceSIMCardNumber = findViewById(R.id.textView_device_phone_number);
        textViewDeviceName = findViewById(R.id.textView_device_name);
        textViewDevicePassword = findViewById(R.id.textView_device_password);
        checkboxRelay1 = findViewById(R.id.checkbox_relay);
        spinnerPhoneType = findViewById(R.id.spiner_phone_type);
        Button submit = findViewById(R.id.btn_submit);
        Button delete = findViewById(R.id.btn_delete);

        checkboxRelay1.setOnClickListener(this);
        phoneNumber.setOnClickListener(this);
        password.setOnClickListener(this);
        name.setOnClickListener(this);
        submit.setOnClickListener(this);
        delete.setOnClickListener(this);

        // Puts the number back on the platform default typeface instead of the app-wide custom
        // font set up in BaseApplication.
        textViewDeviceSIMCardNumber.setTypeface(Typeface.DEFAULT);

        // The two entries give spinner indexes 0 and 1, matching the two slots of simCard.
        List<String> list = new ArrayList<>();
        list.add("سیم کارت 1");
        list.add("سیم کارت 2");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_phone_type, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPhoneType.setAdapter(dataAdapter);

        // On API 22 and up, the active subscriptions fill simCard in list order, at most two of
        // them. For example, subscription ids 3 and 5 give simCard = {3, 5}.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(getApplicationContext());
            List<SubscriptionInfo> lstSubs = subscriptionManager.getActiveSubscriptionInfoList();
            // the list is null when no SIM card is active
            for (int i = 0; lstSubs != null && i < lstSubs.size() && i < simCard.length; i++) {
                simCard[i] = lstSubs.get(i).getSubscriptionId();
            }
        }

        if (position != -1) {
            delete.setVisibility(View.VISIBLE);
            // Assumes the passed position is within the stored list.
            device = sharedPrefManager.getDevices().get(position);

            textViewDeviceName.setText(device.getName());
            textViewDeviceSIMCardNumber.setText(device.getSIMCardNumber());
            textViewDevicePassword.setText(device.getPassword());
            checkboxRelay1.setChecked(device.isRelayOneAsDoorOpener());
            // The stored subscription id is matched back to a slot. If it matches neither, for
            // example after a SIM swap, the spinner keeps its first entry.
            if (simCard[0] == device.getSimCard()) {
                spinnerPhoneType.setSelection(0);
            } else if (simCard[1] == device.getSimCard()) {
                spinnerPhoneType.setSelection(1);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A dialog is built on every click, including submit, delete and the checkbox, but only
        // the three edit rows show it.
        final Dialog dialog = new Dialog(this);
        // The no-title feature has to be requested before setContentView. Requesting a window
        // feature after content is added throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_text);

        TextView tvTopic = dialog.findViewById(R.id.textView_title);
        final EditText editText = dialog.findViewById(R.id.editText);
        editText.setTypeface(Typeface.DEFAULT);
        Button cancel = dialog.findViewById(R.id.button_cancel);
        Button confirm = dialog.findViewById(R.id.button_confirm);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // All these clicks share one OnClickListener and are told apart by view id.
        switch (view.getId()) {
            case R.id.btn_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceActivity.this);
                builder.setTitle("حذف");
                builder.setMessage("آیا از حذف دستگاه مطمئن هستید ؟");
                builder.setNegativeButton("خیر", null);
                builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the list fresh and removes by int index, which shifts every later
                        // device down by one.
                        ArrayList<Device> devicesAfterRemove = sharedPrefManager.getDevices();
                        devicesAfterRemove.remove(position);
                        // A device before the active one moves the active one down a place.
                        if (position < sharedPrefManager.getActiveDevicePosition())
                            sharedPrefManager.setActiveDevicePosition(sharedPrefManager.getActiveDevicePosition() - 1);
                        sharedPrefManager.setDevices(devicesAfterRemove);
                        DeviceActivity.this.finish();
                    }
                });
                builder.show();
                break;

            case R.id.relativeLayout_change_device_name:
                tvTopic.setText("نام دستگاه");
                editText.setHint("لطفا نام دستگاه را وارد کنید");
                // Prefills from the saved device, not from the TextView, so a confirmed but
                // unsubmitted edit does not show again when the dialog is reopened.
                editText.setText(position != -1 ? device.getName() : "");
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        textViewDeviceName.setText(editText.getText().toString());
                        dialog.dismiss();
                    }
                });
                dialog.show();

                break;

            case R.id.relativeLayout_change_device_phone_number:
                tvTopic.setText("تغییر شماره");
                editText.setHint("شماره سیم کارت دستگاه را وارد کنید");
                editText.setText(position != -1 ? device.getSIMCardNumber() : "");
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                // Phone keypad input capped at 11 characters.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        textViewDeviceSIMCardNumber.setText(editText.getText().toString());
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;

            case R.id.relative_layout_change_device_password:
                tvTopic.setText("تغییر رمز دستگاه");
                editText.setHint("رمزعبور جدید دستگاه را وارد کنید");
                // Password entry is capped at 5 characters and uses the phone keypad, so it is
                // effectively numeric.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                editText.setText(position != -1 ? device.getPassword() : "");
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        textViewDevicePassword.setText(editText.getText().toString());
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;

            case R.id.btn_submit:
                // Name, password and SIM number are required. The relay checkbox and the SIM
                // spinner always have a value.
                if (!textViewDeviceName.getText().toString().isEmpty() && !textViewDevicePassword.getText().toString().isEmpty() && !textViewDeviceSIMCardNumber.getText().toString().isEmpty()) {
                    ArrayList<Device> devices = sharedPrefManager.getDevices();
                    if (position != -1) {
                        device.setName(textViewDeviceName.getText().toString());
                        device.setPassword(textViewDevicePassword.getText().toString());
                        device.setSIMCardNumber(textViewDeviceSIMCardNumber.getText().toString());
                        device.setRelayOneAsDoorOpener(checkboxRelay1.isChecked());
                        // Stores the subscription id for the chosen slot, not the spinner index.
                        device.setSimCard(simCard[spinnerPhoneType.getSelectedItemPosition()]);
                        // Removing and re-adding at the same index replaces the entry in the newly
                        // read list. Order is kept, so the stored active position stays valid.
                        devices.remove(position);
                        devices.add(position, device);
                    } else {
                        // A new device is appended at the end, which leaves the active position
                        // untouched. It starts with an empty list as its fourth argument.
                        devices.add(new Device(textViewDeviceName.getText().toString(), textViewDevicePassword.getText().toString(), textViewDeviceSIMCardNumber.getText().toString(), new ArrayList<>(), checkboxRelay1.isChecked(), simCard[spinnerPhoneType.getSelectedItemPosition()]));
                    }
                    // The whole list is saved in one write, then the screen closes.
                    sharedPrefManager.setDevices(devices);
                    finish();
                } else {
                    Toast.makeText(this, "لطفا اطلاعات را تکمیل کنید.", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;

        }
    }
}
