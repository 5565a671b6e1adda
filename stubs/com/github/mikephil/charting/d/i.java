package com.github.mikephil.charting.d;

/**
 * Stand-in for MPAndroidChart 2.2's Entry (not on Maven Central), under the short name its
 * callers use: a value at an x index.
 */
public class i {
    public final float value;
    public final int xIndex;

    public i(float value, int xIndex) {
        this.value = value;
        this.xIndex = xIndex;
    }
}
