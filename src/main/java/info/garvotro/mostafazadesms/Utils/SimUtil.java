package info.garvotro.mostafazadesms.Utils;

import android.app.PendingIntent;
import android.content.Context;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Sends through a given SIM slot below API 22, where Android has no public per-SIM SMS call: slot 0
 * is the phone's "isms" service and slot 1 its "isms2" service. Where that service is missing, the
 * default SmsManager sends.
 */
public class SimUtil {

    public static void sendSMS(Context context, int simId, String to, String center, String text,
                               PendingIntent sent, PendingIntent delivery) {
        try {
            Method getService = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
            IBinder binder = (IBinder) getService.invoke(null, simId == 0 ? "isms" : "isms2");
            Object sms = Class.forName("com.android.internal.telephony.ISms$Stub")
                    .getMethod("asInterface", IBinder.class).invoke(null, binder);
            sms.getClass().getMethod("sendText", String.class, String.class, String.class, String.class,
                    PendingIntent.class, PendingIntent.class)
                    .invoke(sms, context.getPackageName(), to, center, text, sent, delivery);
        } catch (Exception e) {
            Log.e("SimUtil", "no SMS service for SIM " + simId + ", sending through the default", e);
            SmsManager.getDefault().sendTextMessage(to, center, text, sent, delivery);
        }
    }
}
