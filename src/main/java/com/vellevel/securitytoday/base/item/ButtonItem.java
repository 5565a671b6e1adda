/*
 * Plain data holder for the one-button card. Each field has a getter and a setter, nothing is
 * checked, and every value is stored as passed, nulls included.
 */
package com.vellevel.securitytoday.base.item;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Card with an icon, texts and one button (priority 2). The summary is the button's text; a null
 * tag hides the card's sub detail line.
 */
public class ButtonItem extends Ordered {
    private Drawable icon;
    private String title;
    /**
     * Used as the button's label rather than as a line of body text.
     */
    private String summary;
    private String footer;
    private String caption;
    private String tag;
    /**
     * Held by reference, so a listener that captures an activity keeps that activity reachable for
     * as long as this item is.
     */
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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public View.OnClickListener getOnClick() {
        return onClick;
    }

    public void setOnClick(View.OnClickListener onClick) {
        this.onClick = onClick;
    }
}
