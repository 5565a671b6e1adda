package com.github.mikephil.charting.d;

import com.github.mikephil.charting.c.g;
import com.github.mikephil.charting.g.b.e_2;

import java.util.List;

/**
 * Stand-in for MPAndroidChart 2.2's LineDataSet (not on Maven Central), under the short names its
 * callers use: a(g.a_2) = setAxisDependency, a(float) = setLineWidth (dp), b(int) = setColor,
 * b(boolean) = setDrawCircles, h(int) = setCircleColor, c(boolean) = setDrawCircleHole,
 * i(int) = setCircleColorHole, a(boolean) = setDrawValues.
 */
public class k implements e_2 {
    public final List<i> entries;
    public final String label;
    public float lineWidth = 1f;
    public int color = 0xFF8CEAFF;
    public boolean drawCircles = true;
    public int circleColor = 0xFF8CEAFF;
    public boolean drawCircleHole = true;
    public int circleHoleColor = 0xFFFFFFFF;
    public boolean drawValues = true;

    public k(List<i> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /** Only the left axis scales the sets, as the callers use. */
    public void a(g.a_2 axis) {
    }

    public void a(float width) {
        lineWidth = width;
    }

    public void b(int color) {
        this.color = color;
    }

    public void b(boolean draw) {
        drawCircles = draw;
    }

    public void h(int color) {
        circleColor = color;
    }

    public void c(boolean draw) {
        drawCircleHole = draw;
    }

    public void i(int color) {
        circleHoleColor = color;
    }

    public void a(boolean draw) {
        drawValues = draw;
    }
}
