package com.vellevel.securitytoday.base.item;

/**
 * One FUNCTION_OPTION row: its type as order, option as label, value as description and the three
 * data columns as hint, badge and tooltip.
 */
public class ItemDetails {
    private int order;
    private String label;
    private String description;
    private String hint;
    private String badge;
    private String tooltip;

    public void setOrder(int order) {
        this.order = order;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }
}
