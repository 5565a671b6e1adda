package com.vellevel.securitytoday.base.item;

import android.graphics.drawable.Drawable;

/**
 * Card with an icon, a title and an optional text line (priority 12).
 */
public class SpannedItem extends Ordered {
    private Drawable icon;
    private String title;
    private CharSequence text;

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

    public CharSequence getText() {
        return text;
    }
}
