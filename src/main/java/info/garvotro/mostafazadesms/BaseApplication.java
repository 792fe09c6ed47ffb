/*
 * Application object set up once per process. It registers the job creator and installs the custom
 * font both through TypefaceUtil and as Calligraphy's default. It then publishes itself and one
 * SharedPrefManager through static getters that activities and sendSMS use. Both sendSMS overloads
 * prefix the text with a password and "#", send it through the SIM given by a subscription id, and
 * show a short toast. Below API 22 the send goes through SimUtil, and from API 22 on through
 * SmsManager for that subscription.
 */
package info.garvotro.mostafazadesms;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.evernote.android.job.JobManager;

import info.garvotro.mostafazadesms.Job.BaseJobCreator;
import info.garvotro.mostafazadesms.Model.Device;
import info.garvotro.mostafazadesms.Utils.SharedPrefManager;
import info.garvotro.mostafazadesms.Utils.SimUtil;
import info.garvotro.mostafazadesms.Utils.TypefaceUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import java.util.ArrayList;

public class BaseApplication extends Application{
    @SuppressLint("StaticFieldLeak")
    private static BaseApplication mInstance;
    private static SharedPrefManager sharedPrefManager;

    @Override
    public void onCreate() {
        super.onCreate();

        JobManager.create(this).addJobCreator(new BaseJobCreator());

        TypefaceUtil.overrideFont(this, "SERIF", "fonts/b_yekan.ttf");
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/b_yekan.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // Both static fields are set only here, so the getters return null until the Application's
        // onCreate has run.
        mInstance = this;
        sharedPrefManager = new SharedPrefManager(mInstance);
    }

    public static synchronized BaseApplication getInstance() {
        return mInstance;
    }

    public static synchronized SharedPrefManager getSharedPrefManager() {
        return sharedPrefManager;
    }

    public static void sendSMS(String msg) {
        ArrayList<Device> devices = BaseApplication.getSharedPrefManager().getDevices();
        // With no device stored there is none to send to.
        if (devices.isEmpty()) return;
        // Targets the device saved as active, which InboxActivity's spinner sets.
        Device device = devices
                .get(BaseApplication.getSharedPrefManager().getActiveDevicePosition());

        // Example: password "1234" and msg "X" give the body "1234#X".
        String message = device.getPassword() + "#" + msg;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            SimUtil.sendSMS(mInstance, device.getSimCard(), device.getSIMCardNumber(), null, message, null, null);
        } else {
            SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(device.getSimCard());
            smsManager.sendTextMessage(device.getSIMCardNumber(), null, message, null, null);
        }
        // The send has already been issued, so a failing toast is only printed and does not affect
        // it.
        try {
            Toast.makeText(mInstance, "دستور ارسال شد", Toast.LENGTH_SHORT).show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends to an explicit number, password and subscription id without touching the stored device
     * list.
     */
    public static void sendSMS(String number, String password, String msg, int simCard) {

        String message = password + "#" + msg;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            SimUtil.sendSMS(mInstance, simCard, number, null, message, null, null);
        } else {
            SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(simCard);
            smsManager.sendTextMessage(number, null, message, null, null);
        }
        try {
            Toast.makeText(mInstance, "دستور ارسال شد", Toast.LENGTH_SHORT).show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

}
