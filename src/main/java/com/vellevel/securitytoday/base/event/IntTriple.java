/*
 * Immutable: the three final values are set once through the static factory, and the constructor
 * stays private.
 */
package com.vellevel.securitytoday.base.event;

/**
 * Battery sample posted by the battery alarm: plug state, level and temperature.
 */
public class IntTriple {
    private final int first;
    private final int second;
    private final int third;

    private IntTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Arguments are stored in order, so callers must pass them as first, second, third.
     */
    public static IntTriple of(int first, int second, int third) {
        return new IntTriple(first, second, third);
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }
}
