package com.vellevel.securitytoday;

import android.content.Context;

/**
 * A screen a presenter drives.
 */
public interface BaseView {
    Context getViewContext();
}
