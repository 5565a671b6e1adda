package com.vellevel.securitytoday.base.item;

import android.view.View;

/**
 * Card with a drawable resource icon, texts and one button (priority 6). The position is the id of
 * the icon drawable; the subtitle is the button's text.
 */
public class ClickItem extends Ordered {
    private int position;
    private String title;
    private String subtitle;
    private String caption;
    private View.OnClickListener onClick;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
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

    public View.OnClickListener getOnClick() {
        return onClick;
    }

    public void setOnClick(View.OnClickListener onClick) {
        this.onClick = onClick;
    }
}
