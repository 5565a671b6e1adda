package com.vellevel.securitytoday.base.item;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A swipe action of a rich card: its background, its title and what a click does.
 */
public class ActionInfo {
    private Drawable icon;
    private String title;
    private View.OnClickListener onClick;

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

    public View.OnClickListener getOnClick() {
        return onClick;
    }

    public void setOnClick(View.OnClickListener onClick) {
        this.onClick = onClick;
    }
}
