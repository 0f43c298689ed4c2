/*
 * Turns touches into a knob angle and draws a dial with a pointer at that angle. Each touch
 * position is converted to degrees around the view's centre. setDegree then clamps it into the
 * live range and stores it, and the listener receives it. onDraw reads the same field, and
 * getDeta_degree turns it into a 0..1 fraction.
 */
package wdtc.com.app.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A knob. Its degree is measured clockwise from the bottom of the dial; setArc(arc) leaves a dead
 * zone of arc degrees on each side of the bottom, so the knob sweeps from arc to 360 - arc.
 * While the user turns it the listener's applyValue is called, and saveValue when the user lets
 * go; both receive the degree.
 */
public class RotatView extends View {

    public interface OnChangeListener {
        void applyValue(float degree);

        void saveValue(float degree);
    }

    /**
     * 0 leaves no dead zone, so the knob turns a full circle.
     */
    public int arc = 0;
    public float degree = 0f;
    public OnChangeListener listener;
    public Paint dialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RotatView(Context context) {
        this(context, null);
    }

    public RotatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dialPaint.setColor(Color.DKGRAY);
        pointerPaint.setColor(Color.WHITE);
        pointerPaint.setStrokeWidth(6f);
    }

    public void setArc(int arc) {
        // The current degree is not re-clamped here; the new limits apply from the next setDegree.
        this.arc = arc;
    }

    public void setDegree(float degree) {
        // Example: with arc 45, a touch at 10 becomes 45 and one at 350 becomes 315.
        this.degree = Math.max(arc, Math.min(360 - arc, degree));
        invalidate();
    }

    public float getDegree() {
        return degree;
    }

    /** The knob's share of its sweep, 0 at arc and 1 at 360 - arc. */
    public float getDeta_degree() {
        float sweep = 360 - 2 * arc;
        // Example: arc 45 and degree 180 give (180 - 45) / 270 = 0.5. An arc of 180 or more leaves
        // no sweep and returns 0 instead of dividing by zero.
        return sweep <= 0 ? 0 : (degree - arc) / sweep;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        // Clockwise from the bottom: straight down is 0, left 90, up 180, right 270.
        float touchDegree = (float) Math.toDegrees(Math.atan2(-dx, dy));
        // atan2 returns -180..180, so the right half comes out negative and is wrapped to
        // 180..360.
        if (touchDegree < 0) {
            touchDegree += 360;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setDegree(touchDegree);
                if (listener != null) {
                    // The listener gets the clamped degree, not the raw touch angle.
                    listener.applyValue(degree);
                }
                return true;
            case MotionEvent.ACTION_UP:
                setDegree(touchDegree);
                if (listener != null) {
                    listener.applyValue(degree);
                    listener.saveValue(degree);
                }
                return true;
            default:
                // Other actions, cancel included, go to View's own handling and reach no listener.
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.8f;
        canvas.drawCircle(cx, cy, radius, dialPaint);
        double angle = Math.toRadians(degree);
        // Same angle convention as the touch handling: degree 0 puts the tip at the bottom, and 90
        // puts it at the left.
        canvas.drawLine(cx, cy, cx - (float) Math.sin(angle) * radius, cy + (float) Math.cos(angle) * radius, pointerPaint);
    }
}
