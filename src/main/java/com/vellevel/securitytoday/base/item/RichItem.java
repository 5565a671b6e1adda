/*
 * Data holder for the swipeable card: two action slots, the card's own click listener, display
 * texts, three flags and an extras map. Each field is stored as passed, and nothing here ties the
 * flags together, so the caller must keep selected and dismissible consistent.
 */
package com.vellevel.securitytoday.base.item;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Map;

/**
 * Swipeable card with up to two actions (priority 10). While selected it shows a check box whose
 * state is the dismissible flag.
 */
public class RichItem extends Ordered {
    /**
     * All three flags start false, so a new card is unselected, unpinned and not dismissible.
     */
    private boolean selected;
    private boolean pinned;
    private boolean dismissible;
    private Drawable icon;
    private String title;
    private String summary;
    private String footer;
    private String text;
    /**
     * Listener for a click on the card body. Each swipe action carries its own listener in
     * ActionInfo, so the two are separate.
     */
    private View.OnClickListener onClick;
    /**
     * Each slot is independent and may stay null; nothing requires primary to be set before
     * secondary.
     */
    private ActionInfo primary;
    private ActionInfo secondary;
    /**
     * The map is the caller's own object, so later edits to it show through getExtras.
     */
    private Map<String, Object> extras;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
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

    public String getText() {
        return text;
    }

    public View.OnClickListener getOnClick() {
        return onClick;
    }

    public void setOnClick(View.OnClickListener onClick) {
        this.onClick = onClick;
    }

    public ActionInfo getPrimary() {
        return primary;
    }

    public void setPrimary(ActionInfo primary) {
        this.primary = primary;
    }

    public ActionInfo getSecondary() {
        return secondary;
    }

    public void setSecondary(ActionInfo secondary) {
        this.secondary = secondary;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }
}
