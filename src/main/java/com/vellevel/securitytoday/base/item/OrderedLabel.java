/*
 * Holds only the title text; the card's view type comes from the inherited priority.
 */
package com.vellevel.securitytoday.base.item;

/**
 * Section title card (priority 1).
 */
public class OrderedLabel extends Ordered {
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
