package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.c.c;
import com.github.mikephil.charting.c.f_2;
import com.github.mikephil.charting.c.g;
import com.github.mikephil.charting.d.i;
import com.github.mikephil.charting.d.j;
import com.github.mikephil.charting.d.k;
import com.github.mikephil.charting.g.b.e_2;

/**
 * Stand-in for MPAndroidChart 2.2's LineChart (not on Maven Central): draws each data set as a line
 * over the x indices, the x labels below, the y axes at the sides, then the legend and the
 * description.
 */
public class LineChart extends View {
    private final g left = new g();
    private final g right = new g();
    private final f_2 xAxis = new f_2();
    private final c legend = new c();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float dp;
    /**
     * The default description is empty, so nothing shows unless a caller sets one, unlike the
     * library, whose default description text is drawn when none is set.
     */
    private String description = "";
    private j data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
    }

    /** This chart takes no touch gestures (no highlight, drag or zoom), so there is nothing to turn off. */
    public void setTouchEnabled(boolean enabled) {
    }

    public g getAxisLeft() {
        return left;
    }

    public g getAxisRight() {
        return right;
    }

    public f_2 getXAxis() {
        return xAxis;
    }

    public c getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void setData(j data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data the stub draws nothing at all, unlike the library, which shows its no-data
        // message.
        if (data == null) return;
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (e_2 set : data.sets) {
            for (i e : ((k) set).entries) {
                min = Math.min(min, e.value);
                max = Math.max(max, e.value);
            }
        }
        if (min > max) min = max = 0;
        if (left.startAtZero) min = Math.min(0, min);
        float range = max - min == 0 ? 1 : max - min;
        max += range * left.spaceTop / 100;
        if (!left.startAtZero) min -= range * 0.1f;

        paint.setTextSize(xAxis.textSize * dp);
        float line = paint.getFontSpacing();
        RectF area = new RectF(line * 2, line, getWidth() - line * 2,
                getHeight() - (xAxis.drawLabels ? line : 0) - (legend.enabled ? line : 0));
        float step = area.width() / Math.max(1, data.xLabels.size() - 1);
        float scale = area.height() / (max - min);

        paint.setTextAlign(Paint.Align.CENTER);
        for (int n = 0; n < data.xLabels.size(); n += xAxis.labelsToSkip + 1) {
            float x = area.left + n * step;
            if (xAxis.drawGridLines) gridLine(canvas, xAxis, x, area.top, x, area.bottom);
            if (xAxis.drawLabels) text(canvas, xAxis, data.xLabels.get(n), x, area.bottom + line);
        }
        if (xAxis.drawAxisLine) gridLine(canvas, xAxis, area.left, area.bottom, area.right, area.bottom);
        yAxis(canvas, left, area, area.left, Paint.Align.RIGHT, min, max);
        yAxis(canvas, right, area, area.right, Paint.Align.LEFT, min, max);

        paint.setTextAlign(Paint.Align.CENTER);
        for (e_2 s : data.sets) {
            k set = (k) s;
            path.reset();
            for (i e : set.entries) {
                float x = area.left + e.xIndex * step, y = area.bottom - (e.value - min) * scale;
                if (path.isEmpty()) path.moveTo(x, y); else path.lineTo(x, y);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.lineWidth * dp);
            paint.setColor(set.color);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(9 * dp);
            for (i e : set.entries) {
                float x = area.left + e.xIndex * step, y = area.bottom - (e.value - min) * scale;
                if (set.drawCircles) {
                    paint.setColor(set.circleColor);
                    canvas.drawCircle(x, y, 4 * dp, paint);
                    if (set.drawCircleHole) {
                        paint.setColor(set.circleHoleColor);
                        canvas.drawCircle(x, y, 2 * dp, paint);
                    }
                }
                if (set.drawValues) {
                    paint.setColor(set.color);
                    canvas.drawText(String.valueOf(e.value), x, y - 6 * dp, paint);
                }
            }
        }

        paint.setTextSize(xAxis.textSize * dp);
        paint.setTextAlign(Paint.Align.LEFT);
        float x = area.left;
        for (e_2 s : data.sets) {
            k set = (k) s;
            if (!legend.enabled || set.label == null || set.label.isEmpty()) continue;
            paint.setColor(set.color);
            canvas.drawRect(x, getHeight() - line * 0.8f, x + line * 0.6f, getHeight() - line * 0.2f, paint);
            paint.setColor(0xFF000000);
            canvas.drawText(set.label, x + line, getHeight() - line * 0.25f, paint);
            x += line * 2 + paint.measureText(set.label);
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, getWidth() - line, getHeight() - line * 0.25f, paint);
    }

    private void yAxis(Canvas canvas, g axis, RectF area, float x, Paint.Align align, float min, float max) {
        paint.setTextAlign(align);
        // The stub always draws five labels at even quarters of the padded range, rounded to whole
        // numbers. For min 0 and max 50, it labels 0, 13, 25, 38 and 50, rather than using the
        // library's computed axis intervals.
        for (int n = 0; n <= 4; n++) {
            float value = min + (max - min) * n / 4, y = area.bottom - area.height() * n / 4;
            if (axis.drawGridLines) gridLine(canvas, axis, area.left, y, area.right, y);
            if (axis.drawLabels) text(canvas, axis, String.valueOf(Math.round(value)), x, y);
        }
        if (axis.drawAxisLine) gridLine(canvas, axis, x, area.top, x, area.bottom);
    }

    private void gridLine(Canvas canvas, com.github.mikephil.charting.c.a axis, float x1, float y1, float x2, float y2) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(axis.gridLineWidth * dp);
        paint.setColor(axis.gridColor);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    private void text(Canvas canvas, com.github.mikephil.charting.c.a axis, String text, float x, float y) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axis.textColor);
        paint.setTextSize(axis.textSize * dp);
        canvas.drawText(text, x, y, paint);
    }
}
