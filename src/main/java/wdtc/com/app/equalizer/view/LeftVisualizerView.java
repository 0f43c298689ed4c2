/*
 * Shows one audio level as a bar by clipping a bright spectrum image so that only its lower part
 * is drawn. init fixes the measured size from the image's natural size plus padding. onSizeChanged
 * collapses the clip rectangle to the bottom edge, then rescales and centers the image. setLevel
 * stores a level and requests a redraw, and drawBars lifts the clip top as the level grows, with
 * 15 as full height.
 */
package wdtc.com.app.equalizer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import equalizer.eq.bassbooster.volume.pro.R;

import unnamed.DisplayUtils;

public class LeftVisualizerView extends View {
    public byte level;
    public byte[] buffer = new byte[2];

    public PaintFlagsDrawFilter drawFilter;
    public RectF clipRect = new RectF();
    public boolean visualizerEnabled = true;
    public int bitmapX = 0;
    public int bitmapY = 0;
    public int measuredHeight;
    public int measuredWidth;

    public Bitmap bitmap;
    public Handler handler = new Handler();

    public LeftVisualizerView(Context context) {
        super(context);
    }

    public LeftVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only this constructor calls init, so with the other two measuredWidth and measuredHeight
        // stay 0 and onMeasure gives a 0 by 0 view.
        init();
    }

    public LeftVisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void drawBars(Canvas canvas, byte level) {
        if (!visualizerEnabled) {
            // A disabled view draws as level 0. With height 300 and no top padding the clip top is
            // then 306, below the bottom at 300, so nothing shows.
            level = 0;
        }
        if (this.bitmap != null) {
            // The height is cut into 15 steps by integer division. Example: height 300, top
            // padding 0 and level 5 give 0 + 10 * 20 + 6 = 206, so the lowest 94 pixels of the
            // image show, while level 15 gives 6.
            this.clipRect.top = (float) getPaddingTop() + (15 - level) * (getHeight() / 15) + 6;
            canvas.save();
            canvas.clipRect(this.clipRect.left, this.clipRect.top, this.clipRect.right, this.clipRect.bottom);
            canvas.setDrawFilter(this.drawFilter);
            canvas.drawBitmap(this.bitmap, bitmapX, bitmapY, null);
            canvas.restore();
        }
    }

    public void init() {
        this.drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        Bitmap temp = BitmapFactory.decodeResource(getResources(), R.drawable.eq_bass_equalizer_img_spectrum_00_bright);
        measuredHeight = temp.getHeight() + getPaddingTop() + getPaddingBottom();
        measuredWidth = temp.getWidth() + getPaddingRight() + getPaddingLeft();
        // This decoded image serves only for its size, and scaleBitmap decodes it again.
        temp.recycle();
    }

    public final void scaleBitmap() {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.eq_bass_equalizer_img_spectrum_00_bright);
        try {
            int width = getWidth();
            // If the parent is not a ViewGroup, or the target size is zero or less because the
            // parent is no taller than 30 dp, the exception is caught and the unscaled image is
            // kept.
            int height = ((ViewGroup) getParent()).getHeight() - DisplayUtils.dpToPx(getContext(),30);
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // 居中
        bitmapX = (getWidth() - bitmap.getWidth()) / 2;
        bitmapY = (getHeight() - getPaddingTop() - getPaddingBottom() - bitmap.getHeight()) / 2 + getPaddingTop();
    }

    public void setLevel(byte level) {
        this.level = level;

        // postInvalidate lets the level be set from a thread other than the UI thread.
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBars(canvas, this.level);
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
        clipRect.top = clipRect.bottom = (float) h;
        clipRect.right = w;
        scaleBitmap();
    }

    public void setVisualizerEnable(boolean visualizerEnabled) {
        this.visualizerEnabled = visualizerEnabled;
    }
}
