package info.garvotro.mostafazadesms.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

import info.garvotro.mostafazadesms.Activities.MoreActivity;
import info.garvotro.mostafazadesms.BaseApplication;

public class Utils {
    private static final float PRESSED_SCALE = 0.9f;

    /**
     * Shrinks the touched view while it is pressed. It returns false, so the click still fires.
     */
    public static View.OnTouchListener getZoomOnTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setScaleX(PRESSED_SCALE);
                    v.setScaleY(PRESSED_SCALE);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setScaleX(1f);
                    v.setScaleY(1f);
                }
                return false;
            }
        };
    }

    /**
     * Asks before sending the command to the active device. Sending starts the 30 second wait that
     * the command screens count down.
     */
    public static void confirmDialog(Context context, final String command) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("ارسال دستور");
        builder.setMessage("آیا از ارسال دستور مطمئن هستید ؟");
        builder.setNegativeButton("خیر", null);
        builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseApplication.sendSMS(command);
                MoreActivity.sendSMSTimeout = 30;
            }
        });
        builder.show();
    }
}
