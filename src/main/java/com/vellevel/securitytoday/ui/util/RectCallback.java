/*
 * Single-method listener that receives a Rect describing new bounds.
 */
package com.vellevel.securitytoday.ui.util;

import android.graphics.Rect;

public interface RectCallback {

    void onBoundsChanged(Rect bounds);
}
