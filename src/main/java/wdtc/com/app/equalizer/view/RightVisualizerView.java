/*
 * Draws the same clipped spectrum bar as the left-hand view, but computes the clip inside onDraw
 * and has no switch to disable it. init sizes the view from the image plus padding. onSizeChanged
 * collapses the clip to the bottom edge and calls scaleBitmap. Each level step passed to setLevel
 * raises the clip top by one fifteenth of the height.
 */
package wdtc.com.app.equalizer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import equalizer.eq.bassbooster.volume.pro.R;

import unnamed.DisplayUtils;

public class RightVisualizerView extends View {
    public PaintFlagsDrawFilter drawFilter;
    public int measuredHeight;
    public int measuredWidth;

    public byte level = 0;
    public Bitmap bitmap;
    public int bitmapX = 0;
    public int bitmapY = 0;
    public RectF clipRect = new RectF();

    public RightVisualizerView(Context context) {
        super(context);
    }

    public RightVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor calls init, so views built through the other two measure as 0 by
        // 0.
        init();
    }

    public RightVisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init() {
        this.drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.eq_bass_equalizer_img_spectrum_00_bright);
        measuredHeight = temp.getHeight() + getPaddingTop() + getPaddingBottom();
        measuredWidth = temp.getWidth() + getPaddingRight() + getPaddingLeft();
        temp.recycle();
    }

    public final void scaleBitmap() {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.eq_bass_equalizer_img_spectrum_00_bright);

        try {
            int width = getWidth();
            // Failures, such as a parent that is not a ViewGroup or a parent height of 30 dp or
            // less, are caught and leave the unscaled image in place.
            int height = ((ViewGroup) getParent()).getHeight() - DisplayUtils.dpToPx(getContext(), 30);
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bitmapX = (getWidth() - bitmap.getWidth()) / 2;
        // Centers the image vertically inside the padding. For example, height 400, padding 10 on
        // each side and an image 340 tall give (400 - 20 - 340) / 2 + 10 = 30.
        bitmapY = (getHeight() - getPaddingTop() - getPaddingBottom() - bitmap.getHeight()) / 2 + getPaddingTop();
    }

    public void setLevel(byte level) {
        this.level = level;
        // invalidate must be called on the UI thread, unlike postInvalidate.
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.bitmap != null) {
            // Example: height 450 gives steps of 30, and top padding 8 with level 10 gives 8 + 5 *
            // 30 + 6 = 164.
            this.clipRect.top = (float) getPaddingTop() + (15 - level) * (getHeight() / 15) + 6;
            canvas.save();
            canvas.clipRect(this.clipRect);
            canvas.setDrawFilter(this.drawFilter);
            canvas.drawBitmap(this.bitmap, bitmapX, bitmapY, null);
            canvas.restore();
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipRect.left = 0;
        clipRect.top = clipRect.bottom = h;
        clipRect.right = w;
        scaleBitmap();
    }
}
