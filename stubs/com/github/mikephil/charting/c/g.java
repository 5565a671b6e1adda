package com.github.mikephil.charting.c;

/**
 * Stand-in for MPAndroidChart 2.2's YAxis (not on Maven Central), under the short names its callers
 * use: a_2 = AxisDependency, e(boolean) = setStartAtZero, d(float) = setSpaceTop (percent).
 */
public class g extends a {
    public enum a_2 { LEFT }

    public boolean startAtZero = true;
    public float spaceTop = 10f;

    public void e(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void d(float percent) {
        spaceTop = percent;
    }
}
