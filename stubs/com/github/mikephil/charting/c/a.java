package com.github.mikephil.charting.c;

/**
 * Stand-in for MPAndroidChart 2.2's AxisBase (not on Maven Central), the part both axes share, under
 * the short names its callers use: a(boolean) = setDrawAxisLine, b(boolean) = setDrawGridLines,
 * c(boolean) = setDrawLabels, a(int) = setGridColor, a(float) = setGridLineWidth (dp),
 * b(int) = setTextColor, c(float) = setTextSize (dp).
 */
public abstract class a {
    public boolean drawAxisLine = true;
    public boolean drawGridLines = true;
    public boolean drawLabels = true;
    public int gridColor = 0xFFA0A0A0;
    public float gridLineWidth = 1f;
    public int textColor = 0xFF000000;
    public float textSize = 10f;

    public void a(boolean draw) {
        drawAxisLine = draw;
    }

    public void b(boolean draw) {
        drawGridLines = draw;
    }

    public void c(boolean draw) {
        drawLabels = draw;
    }

    public void a(int color) {
        gridColor = color;
    }

    public void a(float width) {
        gridLineWidth = width;
    }

    public void b(int color) {
        textColor = color;
    }

    public void c(float size) {
        textSize = size;
    }
}
