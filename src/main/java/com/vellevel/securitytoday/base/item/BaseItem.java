package com.vellevel.securitytoday.base.item;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * A row of the expandable card list; the adapter item's type (field a) picks its card. Items
 * travel to the accessibility service as a Serializable list, so the icon is not serialized.
 */
public class BaseItem extends com.e.a.a_2.b_2 implements Serializable {
    private boolean checked;
    private boolean visible = true;
    private transient Drawable icon;
    private String title;
    private String subtitle;
    private String caption;
    private String footer;

    public BaseItem(int type) {
        super(type);
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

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

    /**
     * The group the row belongs to; the item classes return their TAG.
     */
    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }
}
