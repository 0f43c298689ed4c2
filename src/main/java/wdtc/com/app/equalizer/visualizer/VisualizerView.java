/*
 * Accumulates visualizer frames in an offscreen bitmap so that older frames fade as trails. On
 * each draw every registered Renderer paints the current waveform and spectrum bytes into the
 * buffer. The buffer is then darkened by a multiply pass, and the result is copied onto the view's
 * canvas.
 */
package wdtc.com.app.equalizer.visualizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import unnamed.FftData;
import unnamed.Renderer;
import unnamed.WaveformData;

public class VisualizerView extends View {
    public byte[] waveform;
    public byte[] spectrum;
    public Set<Renderer> renderers;
    public Rect bounds = new Rect();
    public Paint dimPaint = new Paint();
    public Bitmap buffer;
    public Canvas bufferCanvas;
    public Paint multiplyPaint = new Paint();

    public int threshold = 1000;

    public boolean clearRequested = false;

    public VisualizerView(final Context context) {
        this(context, null, 0);
    }

    public VisualizerView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs);
        init();
    }

    public final void init() {
        this.waveform = null;
        this.spectrum = null;

        this.dimPaint.setColor(Color.argb(0x80 - 6, 0xFF, 0xFF, 0xFF));
        // Multiply with white at alpha 0xEE scales each pixel's alpha and color by 238/255. A
        // fully opaque pixel therefore drops to about 238 after one draw and keeps fading on later
        // draws.
        this.multiplyPaint.setColor(Color.argb(0xEE, 0xFF, 0xFF, 0xFF));
        this.multiplyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        this.renderers = new HashSet<>();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.bounds.set(0, 0, getWidth(), getHeight());

        if (this.buffer == null || this.buffer.getWidth() != canvas.getWidth() || this.buffer.getHeight() != canvas.getHeight()) {
            // Sized from the canvas, and made again with its canvas when the view's size changes.
            this.buffer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            // Clearing the canvas forces a new Canvas bound to the new bitmap.
            this.bufferCanvas = null;
        }

        if (this.bufferCanvas == null) {
            this.bufferCanvas = new Canvas(this.buffer);
        }

        if (this.waveform != null) {
            WaveformData f = new WaveformData(this.waveform);
            // Renderers sit in a HashSet, so the order in which they draw is not fixed.
            for (Renderer renderer : this.renderers) {
                renderer.renderWaveform(this.bufferCanvas, f, this.bounds);
            }
        }

        if (this.spectrum != null) {
            FftData f = new FftData(this.spectrum);
            for (Renderer renderer : this.renderers) {
                renderer.renderFft(this.bufferCanvas, f, this.bounds);
            }
        }

        // The multiply pass comes after rendering, so even the newest frame is dimmed once before
        // it shows.
        this.bufferCanvas.drawPaint(this.multiplyPaint);
        // One draw consumes a clear request and lays the half-transparent white dimPaint over the
        // buffer once.
        if (this.clearRequested) {
            this.clearRequested = false;
            this.bufferCanvas.drawPaint(this.dimPaint);
        }

        canvas.drawBitmap(this.buffer, new Matrix(), null);
    }
}
