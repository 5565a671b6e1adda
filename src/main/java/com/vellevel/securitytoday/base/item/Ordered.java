package com.vellevel.securitytoday.base.item;

/**
 * An entry of a card list. Its priority is the card's view type in the card adapters: 1 label,
 * 2 button, 6 click, 8 view, 9 map, 10 rich, 11 check, 12 spanned (0 is the header row).
 */
public class Ordered {
    private int priority;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
