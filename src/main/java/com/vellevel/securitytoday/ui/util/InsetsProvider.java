package com.vellevel.securitytoday.ui.util;

import android.support.annotation.Nullable;

/**
 * Layout params that carry the inset settings of a child view.
 */
public interface InsetsProvider {
    /**
     * Null means the child gets no insets on any side.
     */
    @Nullable
    InsetsAttributes getInsetsParams();
}
