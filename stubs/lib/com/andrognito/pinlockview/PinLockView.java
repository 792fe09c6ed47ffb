/*
 * Stand-in for the PinLockView library's keypad (not served by Maven Central): digit keys 0-9 and a
 * delete key. Each digit calls onPinChange(length, pin); the fourth calls onComplete(pin); deleting
 * the last digit calls onEmpty().
 */
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

public class PinLockView extends LinearLayout {
    /**
     * This stub fixes the length at four, whereas the public PinLockView takes its length from a
     * layout attribute or setPinLength and uses four only as the default.
     */
    static final int PIN_LENGTH = 4;
    private static final String DELETE = "\u232b";

    private String pin = "";
    private PinLockListener listener;
    private IndicatorDots indicatorDots;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int column = 0; column < 3; column++) {
                final String key = keys[row * 3 + column];
                Button button = new Button(context);
                button.setText(key);
                button.setEnabled(!key.isEmpty());
                button.setOnClickListener(v -> onKey(key));
                line.addView(button);
            }
            addView(line);
        }
    }

    private void onKey(String key) {
        if (key.equals(DELETE)) {
            if (pin.isEmpty()) return;
            pin = pin.substring(0, pin.length() - 1);
            updateDots();
            if (listener == null) return;
            if (pin.isEmpty()) listener.onEmpty();
            else listener.onPinChange(pin.length(), pin);
            return;
        }
        if (pin.length() == PIN_LENGTH) return;
        pin += key;
        updateDots();
        if (listener == null) return;
        listener.onPinChange(pin.length(), pin);
        if (pin.length() == PIN_LENGTH) listener.onComplete(pin);
    }

    private void updateDots() {
        if (indicatorDots != null) indicatorDots.updateDots(pin.length());
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void resetPinLockView() {
        pin = "";
        updateDots();
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        this.indicatorDots = indicatorDots;
        updateDots();
    }
}
