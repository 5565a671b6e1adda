/*
 * Draws a short text label over a translucent black rounded rectangle, sized from the text plus
 * padding on each side. The constructor measures the text once and keeps its bounds for both
 * getIntrinsicHeight and draw, while the width is measured again from the text each time.
 */
package com.vellevel.securitytoday.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * A small text badge (such as "GIF") on a dark rounded background, sized to its text.
 */
public class LabelDrawable extends Drawable {
    private final String text;
    private final Paint textPaint;
    private final Paint backgroundPaint;
    private final int padding;
    private final float radius;
    private final Rect textBounds = new Rect();

    public LabelDrawable(Context context, String text, int color) {
        this.text = text;
        float density = context.getResources().getDisplayMetrics().density;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(color);
        // 11sp, so the label follows the user's font scale; the bounds are measured after the size
        // is set because they depend on it.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                context.getResources().getDisplayMetrics()));
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Black at alpha 0x99 (153 of 255), which setAlpha treats as the ceiling.
        backgroundPaint.setColor(0x99000000);
        // At density 2, the padding is 8 px and the corner radius 4 px.
        padding = (int) (4 * density);
        radius = 2 * density;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) Math.ceil(textPaint.measureText(text)) + 2 * padding;
    }

    @Override
    public int getIntrinsicHeight() {
        return textBounds.height() + 2 * padding;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawRoundRect(new RectF(bounds), radius, radius, backgroundPaint);
        float x = bounds.left + (bounds.width() - textPaint.measureText(text)) / 2f;
        // Places the baseline so the glyph box is centred. Bounds 40 px high with text bounds top
        // -20 and bottom 4 (height 24) give y = top + 32 - 4 = top + 28, leaving 8 px above and
        // below the glyphs.
        float y = bounds.top + (bounds.height() + textBounds.height()) / 2f - textBounds.bottom;
        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        // Scales the background's own 0x99 alpha: 255 keeps 153, and 128 gives 128 * 153 / 255 =
        // 76 with integer division.
        backgroundPaint.setAlpha(alpha * 0x99 / 0xFF);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
