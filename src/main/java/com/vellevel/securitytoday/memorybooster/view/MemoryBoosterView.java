/*
 * Marker callback for the memory booster screen that adds no methods to ViewCallback.
 */
package com.vellevel.securitytoday.memorybooster.view;

import com.vellevel.securitytoday.base.view.ViewCallback;

public interface MemoryBoosterView extends ViewCallback {
}
