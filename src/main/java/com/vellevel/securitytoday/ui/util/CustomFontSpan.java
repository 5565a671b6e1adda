/*
 * Applies a font loaded from the app's fonts/ assets folder to a span of text, setting it and
 * subpixel rendering on the paint for both measuring and drawing.
 */
package com.vellevel.securitytoday.ui.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class CustomFontSpan extends MetricAffectingSpan {
    private Typeface typeface;
    private static LruCache<String, Typeface> typefaceCache = new LruCache<>(12);

    /**
     * Load the {@link Typeface} and apply to a {@link android.text.Spannable}.
     */
    public CustomFontSpan(final Context context, final String fontName) {
        typeface = CustomFontSpan.typefaceCache.get(fontName);
        // On a cache miss the font is read from assets through the application context and stored
        // under its name; the static cache holds 12 fonts shared by every span.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext()
                    .getAssets(), String.format("fonts/%s", fontName));
            CustomFontSpan.typefaceCache.put(fontName, typeface);
        }

    }

    @Override
    public void updateMeasureState(final TextPaint paint) {
        paint.setTypeface(typeface);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(final TextPaint paint) {
        paint.setTypeface(typeface);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
