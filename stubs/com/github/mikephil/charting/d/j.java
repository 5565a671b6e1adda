package com.github.mikephil.charting.d;

import com.github.mikephil.charting.g.b.e_2;

import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.2's LineData (not on Maven Central), under the short name its
 * callers use: the x labels and the data sets drawn over them.
 */
public class j {
    public final List<String> xLabels;
    public final List<? extends e_2> sets;

    public j(List<String> xLabels, List<? extends e_2> sets) {
        this.xLabels = xLabels;
        this.sets = sets;
    }
}
