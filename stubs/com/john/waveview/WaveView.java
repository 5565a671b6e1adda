package com.john.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for john990's WaveView (not on Maven Central): two moving sine waves, white at the
 * library's default alphas, filling the view from the bottom up to the progress (0-100).
 */
public class WaveView extends View {
    private final Paint above = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint below = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int progress;
    private float phase;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colours are fixed here and attrs only reaches View, unlike the library, which can
        // take the wave colours from layout attributes.
        above.setColor(0x32FFFFFF);
        below.setColor(0x1EFFFFFF);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float level = getHeight() * (100 - progress) / 100f;
        wave(canvas, below, level, phase + (float) Math.PI);
        wave(canvas, above, level, phase);
        phase += 0.15f;
        postInvalidateOnAnimation();
    }

    private void wave(Canvas canvas, Paint paint, float level, float shift) {
        float amplitude = getHeight() / 40f;
        path.reset();
        path.moveTo(0, getHeight());
        for (int x = 0; x <= getWidth(); x += 4) {
            path.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / getWidth() + shift));
        }
        path.lineTo(getWidth(), getHeight());
        path.close();
        canvas.drawPath(path, paint);
    }
}
