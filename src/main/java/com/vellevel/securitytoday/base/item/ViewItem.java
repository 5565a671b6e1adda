/*
 * Data holder for the detail-view card. It carries a ready-made View, the button's listener and a
 * flag that decides whether the button row is shown.
 */
package com.vellevel.securitytoday.base.item;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Card showing a custom detail view (priority 8). The button row shows while enabled, with the
 * subtitle as its text.
 */
public class ViewItem extends Ordered {
    private Drawable icon;
    private String title;
    private String subtitle;
    /**
     * An Android View can have only one parent at a time, so adding a view that already has a
     * parent throws. One View object should not be handed to two items shown together.
     */
    private View view;
    private View.OnClickListener onClick;
    /**
     * Unlike the flags of the other items, this one starts true, so the button row shows unless
     * setEnabled(false) is called.
     */
    private boolean enabled = true;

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

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public View.OnClickListener getOnClick() {
        return onClick;
    }

    public void setOnClick(View.OnClickListener onClick) {
        this.onClick = onClick;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
