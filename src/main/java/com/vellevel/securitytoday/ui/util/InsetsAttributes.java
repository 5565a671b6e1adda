package com.vellevel.securitytoday.ui.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.vellevel.securitytoday.R;

/**
 * The inset settings of a child view, read from its layout attributes.
 */
public class InsetsAttributes {

    public boolean applyLeft;
    public boolean applyTop;
    public boolean applyRight;
    public boolean applyBottom;
    public boolean useMargins;

    public InsetsAttributes(Context context, AttributeSet attrs) {
        // With a null context every flag stays false.
        if (context != null) {
            TypedArray arr = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.WindowInsetsLayout_Layout,
                    0, 0);

            // Bitmask, true = 1, false = 0
            int appliedSides = arr.getInt(0, 0);
            // Same bitmask as the parent layout: bit 1 left, 2 top, 4 bottom, 8 right.
            this.applyLeft = (appliedSides & 1) == 1;
            this.applyTop = (appliedSides & 2) == 2;
            this.applyRight = (appliedSides & 8) == 8;
            this.applyBottom = (appliedSides & 4) == 4;

            // A missing attribute defaults to padding.
            this.useMargins = arr.getBoolean(1, false);

            arr.recycle();
        }
    }

}
