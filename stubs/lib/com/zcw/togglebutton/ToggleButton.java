/*
 * Stand-in for the zcw ToggleButton library (not served by Maven Central): a switch drawn as a
 * track and a knob. A tap flips it; setToggleOn / setToggleOff set it. Every change is reported to
 * OnToggleChanged.
 */
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean on;
    private OnToggleChanged listener;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> setToggle(!on));
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    /** The argument is the library's animate flag; the stand-in does not animate. */
    public void setToggleOn(boolean animate) {
        setToggle(true);
    }

    public void setToggleOff(boolean animate) {
        setToggle(false);
    }

    private void setToggle(boolean on) {
        this.on = on;
        invalidate();
        if (listener != null) listener.onToggle(on);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight(), radius = height / 2;
        paint.setColor(on ? Color.rgb(76, 175, 80) : Color.GRAY);
        canvas.drawRoundRect(0, 0, getWidth(), height, radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(on ? getWidth() - radius : radius, radius, radius * 0.8f, paint);
    }
}
