package com.vellevel.securitytoday.base.event;

/**
 * A clean result: its kind as count (2 = cleaned) and the cleaned size as weight.
 */
public class Measurement {
    private int count;
    private double weight;

    public int getCount() {
        return count;
    }

    public double getWeight() {
        return weight;
    }
}
