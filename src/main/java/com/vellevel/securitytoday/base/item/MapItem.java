/*
 * Data holder for the check-box card. The selected flag is the box's state, and every other value
 * is stored as passed, without checks.
 */
package com.vellevel.securitytoday.base.item;

import android.graphics.drawable.Drawable;

import java.util.Map;

/**
 * Card with a check box and a right-hand text (priority 9).
 */
public class MapItem extends Ordered {
    private Drawable icon;
    private String title;
    private String subtitle;
    private String caption;
    /**
     * False by default, so a new card starts unchecked until setSelected(true) is called.
     */
    private boolean selected;
    /**
     * The caller's map is kept as the same object, so edits made to it later are seen through
     * getExtras.
     */
    private Map<String, Object> extras;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }
}
