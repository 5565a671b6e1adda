package com.github.mikephil.charting.c;

/**
 * Stand-in for MPAndroidChart 2.2's XAxis (not on Maven Central), under the short names its callers
 * use: a_2 = XAxisPosition, a(a_2) = setPosition, d(int) = setLabelsToSkip.
 */
public class f_2 extends a {
    public enum a_2 { BOTTOM }

    public int labelsToSkip;

    /** The labels are drawn below the chart, the one position the callers use. */
    public void a(a_2 position) {
    }

    public void d(int skip) {
        labelsToSkip = skip;
    }
}
