/*
 * Clips an ImageView's drawing to a pie slice so it can show part of a ring. setDegree stores the
 * sweep and invalidates. onDraw builds the slice around the view's centre and lets ImageView draw
 * inside it.
 */
package wdtc.com.app.equalizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its image only over an arc of the given number of degrees, starting at
 * the bottom and running clockwise, as RotatView's knob does; 360 shows the whole ring.
 */
public class ArcProgressView extends ImageView {
    public float degree = 360f;
    public Path clipPath = new Path();
    public RectF bounds = new RectF();

    public ArcProgressView(Context context) {
        super(context);
    }

    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDegree(float degree) {
        this.degree = degree;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 360 or more skips the clip entirely.
        if (degree >= 360f) {
            super.onDraw(canvas);
            return;
        }
        // A pie slice larger than the view, so that the clip covers the image's corners.
        float radius = (float) Math.hypot(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        clipPath.reset();
        clipPath.moveTo(cx, cy);
        // In canvas angles, 90 points straight down and positive sweeps run clockwise on screen. A
        // degree of 90 therefore shows the quarter from the bottom to the left, and negative
        // degrees give an empty slice.
        clipPath.arcTo(bounds, 90f, Math.max(0f, degree));
        clipPath.close();
        canvas.save();
        // save and restore keep the clip from reaching later drawing on the same canvas.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
