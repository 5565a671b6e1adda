package com.github.mikephil.charting.c;

/**
 * Stand-in for MPAndroidChart 2.2's Legend (not on Maven Central), under the short name its callers
 * use: d(boolean) = setEnabled.
 */
public class c {
    public boolean enabled = true;

    public void d(boolean enabled) {
        this.enabled = enabled;
    }
}
