package com.github.mikephil.charting.g.b;

/**
 * Stand-in for MPAndroidChart 2.2's ILineDataSet (not on Maven Central), under the short name its
 * callers use: the type of the sets a LineData holds (d.k is the one kind there is).
 */
public interface e_2 {
}
