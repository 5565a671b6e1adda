package com.vellevel.securitytoday.base.event;

/**
 * A package change: the package name and its kind (1 added, 2 replaced, 3 removed, 0 other).
 */
public class LabeledCount {
    private final String label;
    private final int count;

    private LabeledCount(String label, int count) {
        this.label = label;
        this.count = count;
    }

    public static LabeledCount of(String label, int count) {
        return new LabeledCount(label, count);
    }

    public int getCount() {
        return count;
    }
}
