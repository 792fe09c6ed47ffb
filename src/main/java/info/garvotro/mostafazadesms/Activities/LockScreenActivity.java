/*
 * Shows a PIN pad and runs one of three flows, picked by the KEY_ACTION extra, which defaults to
 * KEY_CHECK_PIN. Check mode compares the entry with the stored PIN through SharedPrefManager and
 * finishes with RESULT_OK only on a match. Set mode asks for a new PIN twice and saves it only
 * when both entries are equal. Reset mode first requires the current PIN and then runs the same
 * two-entry flow. The anonymous listeners and onBackPressed share the fields firstAttempt,
 * enteredPin and isAuthenticated, so the back key can move the flow one step back instead of
 * leaving.
 */
package info.garvotro.mostafazadesms.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;

import info.garvotro.mostafazadesms.BaseApplication;
import info.garvotro.mostafazadesms.R;
import info.garvotro.mostafazadesms.Utils.SharedPrefManager;

public class LockScreenActivity extends AppCompatActivity {
    SharedPrefManager sharedPrefManager;
    private Vibrator vibrator;
    PinLockView mPinLockView;
    TextView messageTextView;
    /**
     * Holds the first of the two new-PIN entries in set and reset modes; the second entry is
     * compared to it with equals.
     */
    String enteredPin = "";
    /**
     * True until the first new-PIN entry is accepted; onBackPressed sets it back to true to
     * restart the two-entry step.
     */
    boolean firstAttempt = true;
    /**
     * In reset mode this splits the flow into two phases: it turns true only after the current PIN
     * matches, and the new-PIN steps run only while it is true.
     */
    boolean isAuthenticated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);

        sharedPrefManager = BaseApplication.getSharedPrefManager();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mPinLockView = findViewById(R.id.pin_lock_view);
        IndicatorDots mIndicatorDots = findViewById(R.id.indicator_dots);
        messageTextView = findViewById(R.id.text_view);

        int action = getIntent().getIntExtra(SettingActivity.KEY_ACTION, SettingActivity.KEY_CHECK_PIN);

        // A single result intent is shared by all attempts, so each wrong try overwrites the
        // KEY_RESULT extra left by the previous one.
        final Intent resultIntent = new Intent();

        // Stays null in the default branch, so an unknown action leaves the pad with no listener.
        PinLockListener pinLockListener = null;

        switch (action){
            case SettingActivity.KEY_CHECK_PIN:
                messageTextView.setText(R.string.enter_pin);

                Log.d("state", "check pin");

                pinLockListener = new PinLockListener() {
                    @Override
                    public void onComplete(String pin) {
                        if (sharedPrefManager.isPINCorrect(pin)) {
                            Log.d("state", "check pin correct");
                            isAuthenticated = true;
                            resultIntent.putExtra(SettingActivity.KEY_RESULT, true);
                            // The result is set before finish so that the caller receives
                            // RESULT_OK with KEY_RESULT true.
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        } else {
                            Log.d("state", "check pin incorrect");
                            isAuthenticated = false;
                            vibrator.vibrate(200);
                            // A wrong PIN does not close the screen; the dots are cleared and the
                            // result stays RESULT_CANCELED until a later correct entry or a back
                            // press.
                            mPinLockView.resetPinLockView();
                            resultIntent.putExtra(SettingActivity.KEY_RESULT, false);
                            messageTextView.setText(R.string.wrong_pin);
                            setResult(RESULT_CANCELED, resultIntent);
                        }
                    }

                    @Override
                    public void onEmpty() {
                        Log.d("lock", "Pin empty");
                    }

                    @Override
                    public void onPinChange(int pinLength, String intermediatePin) {
				// Typing again replaces the wrong_pin message with the normal prompt.
				messageTextView.setText(R.string.enter_pin);
                    }
                };
                break;
            case SettingActivity.KEY_SET_PIN:
                messageTextView.setText(R.string.enter_new_pin);

                Log.d("state", "set pin");

                pinLockListener = new PinLockListener() {
                    @Override
                    public void onComplete(String pin) {
                        // The first completed entry is only stored, and the pad is cleared so the
                        // same PIN can be typed again for confirmation.
                        if (firstAttempt) {
                            Log.d("state", "set pin, first attempt");
                            enteredPin = pin;
                            firstAttempt = false;
                            messageTextView.setText(R.string.enter_pin_again);
                            mPinLockView.resetPinLockView();
                        } else {
                            Log.d("state", "set pin, not first attempt");
                            // On a mismatch, enteredPin and firstAttempt are kept, so only the
                            // confirmation has to be retyped; a back press restarts from the first
                            // entry.
                            if (enteredPin.equals(pin)) {
                                Log.d("state", "set pin, success");
                                setResult(RESULT_OK, resultIntent);
                                // The PIN is saved only after both entries match, and the result
                                // is set before the activity closes.
                                sharedPrefManager.setPIN(enteredPin);
                                finish();
                            } else {
                                Log.d("state", "set pin, not success");
                                mPinLockView.resetPinLockView();
                                vibrator.vibrate(200);
                                messageTextView.setText(R.string.wrong_pin);
                            }
                        }
                    }

                    @Override
                    public void onEmpty() {
                        Log.d("lock", "Pin empty");
                    }

                    @Override
                    public void onPinChange(int pinLength, String intermediatePin) {
                        // The prompt follows the step: the new-PIN text before the first entry,
                        // the repeat text after it.
                        if (firstAttempt)
                            messageTextView.setText(R.string.enter_new_pin);
                        else
                            messageTextView.setText(R.string.enter_pin_again);
                    }
                };
                break;
            case SettingActivity.KEY_RESET_PIN:
                Log.d("state", "reset pin");
                messageTextView.setText(R.string.enter_pin);
                pinLockListener = new PinLockListener() {
                    @Override
                    public void onComplete(String pin) {
                        // While not authenticated, each completed entry is checked against the
                        // stored PIN; once authenticated, it is treated as a new PIN.
                        if (isAuthenticated) {
                            Log.d("state", "reset pin, authenticated");
                            if (firstAttempt) {
                                Log.d("state", "reset pin, first attempt");
                                enteredPin = pin;
                                firstAttempt = false;
                                messageTextView.setText(R.string.enter_pin_again);
                                mPinLockView.resetPinLockView();
                            } else {
                                Log.d("state", "reset pin, not first attempt");
                                if (enteredPin.equals(pin)) {
                                    setResult(RESULT_OK, resultIntent);
                                    sharedPrefManager.setPIN(enteredPin);
                                    finish();
                                } else {
                                    mPinLockView.resetPinLockView();
                                    vibrator.vibrate(200);
                                    messageTextView.setText(R.string.wrong_pin);
                                }
                            }
                        } else {
                            Log.d("state", "reset pin, not authenticated");

                            // A correct current PIN does not finish the screen; it unlocks the
                            // new-PIN phase and clears the pad.
                            if (sharedPrefManager.isPINCorrect(pin)) {
                                isAuthenticated = true;
                                messageTextView.setText(R.string.enter_new_pin);
                                mPinLockView.resetPinLockView();
                            } else {
                                isAuthenticated = false;
                                vibrator.vibrate(200);
                                mPinLockView.resetPinLockView();
                                resultIntent.putExtra(SettingActivity.KEY_RESULT, false);
                                messageTextView.setText(R.string.wrong_pin);
                                setResult(RESULT_CANCELED, resultIntent);
                            }
                        }
                    }

                    @Override
                    public void onEmpty() {
                        Log.d("lock", "Pin empty");
                    }

                    @Override
                    public void onPinChange(int pinLength, String intermediatePin) {
                        // Before authentication, typing shows the enter-PIN prompt; after it, the
                        // prompt follows the two-entry step.
                        if (isAuthenticated) {
                            if (firstAttempt)
                                messageTextView.setText(R.string.enter_new_pin);
                            else
                                messageTextView.setText(R.string.enter_pin_again);
                        } else {
                            messageTextView.setText(R.string.enter_pin);
                        }
                    }
                };
                break;
            default:
                Log.d("state", "key = " + action);
                break;

        }
        // The listener is attached before the indicator dots, and the pad is reset so it starts
        // empty.
        mPinLockView.setPinLockListener(pinLockListener);
        mPinLockView.resetPinLockView();
        mPinLockView.attachIndicatorDots(mIndicatorDots);
    }

    @Override
    public void onBackPressed() {
        // Must use the same default (KEY_CHECK_PIN) as onCreate so back-press handling matches
        // the active mode.
        int action = getIntent().getIntExtra(SettingActivity.KEY_ACTION, SettingActivity.KEY_CHECK_PIN);
        switch (action){
            case SettingActivity.KEY_SET_PIN:
                // From the first entry, back leaves the screen; from the confirmation step, it
                // discards the stored entry and asks for the new PIN again.
                if (firstAttempt){
                    super.onBackPressed();
                }else{
                    firstAttempt = true;
                    enteredPin = "";
                    messageTextView.setText(R.string.enter_new_pin);
                    mPinLockView.resetPinLockView();
                }
                break;
            case SettingActivity.KEY_CHECK_PIN:
                // Back in check mode always returns RESULT_CANCELED with KEY_RESULT false, so the
                // caller sees a refusal rather than a missing result.
                Intent resultIntent = new Intent();
                resultIntent.putExtra(SettingActivity.KEY_RESULT, false);
                setResult(RESULT_CANCELED, resultIntent);
                super.onBackPressed();
                break;
            case SettingActivity.KEY_RESET_PIN:
                // isAuthenticated is not cleared here, so going back from the confirmation step
                // does not ask for the current PIN again; from the first step, back leaves the
                // screen.
                if (firstAttempt){
                    super.onBackPressed();
                }else{
                    firstAttempt = true;
                    enteredPin = "";
                    messageTextView.setText(R.string.enter_new_pin);
                    mPinLockView.resetPinLockView();
                }
                break;
            default:
                super.onBackPressed();

        }
    }
}
