package com.vellevel.securitytoday.ui.util;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;

public class GradientDrawables {
    /**
     * Create a {@code Drawable} for {@code View.setBackground} that displays a fading color
     * on top of whatever is behind it.
     *
     * @param fromColor the color of the gradient. Its alpha is the maximum opacity, reached at
     *                  the trailing edge; the leading edge is fully transparent.
     * @param size the number of color stops in the gradient (at least 2 are used).
     * @param gravity e.g., Gravity.TOP or Gravity.BOTTOM. which way it is facing.
     * @return the {@code Drawable}
     */
    public static Drawable createGradientDrawable(int fromColor, int size, int gravity) {
        // Also keeps size - 1 from being 0 in the division below.
        size = Math.max(size, 2); // a gradient needs at least two colors

        final PaintDrawable d = new PaintDrawable();
        d.setShape(new RectShape());
        final int[] colors = new int[size];

        final int r = Color.red(fromColor);
        final int g = Color.green(fromColor);
        final int b = Color.blue(fromColor);
        final int a = Color.alpha(fromColor); // max opacity

        // given a float value [0.0, 1.0] returns a float value that decreases quickly
        // 1.0->1.0, 0.8->0.5, 0.6->0.2, 0.4->0.05, 0.2->~0.0, 0.0->0.0
        final float easeOut = 3.0f;

        // set all the gradient colors
        for (int i = 0; i < size; i++) {
            // how far down the shadow this color will be (percent)
            final int alpha = (int) (easeWithClamp(0, 1, (float) Math.pow((float) i / (float) (size - 1), easeOut)) * a);
            // Alpha grows as the cube of the position. Example: size 3 and a = 255 give alphas 0,
            // 31 and 255.
            colors[i] = Color.argb(alpha, r, g, b);
        }

        float _x = 0, x$ = 0;
        float _y = 0, y$ = 0;

        // Only START and END match here. Plain LEFT or RIGHT leave both x values at 0, and layout
        // direction is not resolved.
        switch (gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
            case Gravity.START:
                // The start point is the far edge, so the transparent first stop sits there and
                // the opaque end lands on the gravity side.
                _x = 1.0f;
                break;
            case Gravity.END:
                x$ = 1.0f;
                break;
        }
        // With neither TOP nor BOTTOM set, both y values stay 0 and the gradient has no vertical
        // extent.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                _y = 1.0f;
                break;
            case Gravity.BOTTOM:
                y$ = 1.0f;
                break;
        }

        final float x0 = _x, y0 = _y, x1 = x$, y1 = y$;

        d.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // The shader is rebuilt for each size the drawable gets, so the gradient always
                // spans its bounds.
                LinearGradient lg = new LinearGradient(
                        width * x0,
                        height * y0,
                        width * x1,
                        height * y1,
                        colors, null, Shader.TileMode.CLAMP
                );
                return lg;
            }
        });

        return d;
    }

    /**
     * Limits value to the range [min, max].
     */
    public static float easeWithClamp(float min, float max, float value) {
        return Math.max(min, Math.min(max, value));
    }
}
