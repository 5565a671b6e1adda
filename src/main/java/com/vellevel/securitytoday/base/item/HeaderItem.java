package com.vellevel.securitytoday.base.item;

/**
 * Group header row (type 1000) with the group's total size.
 */
public class HeaderItem extends BaseItem {
    private double size;

    public HeaderItem() {
        super(1000);
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }
}
