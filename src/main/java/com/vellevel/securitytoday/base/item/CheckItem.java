/*
 * Data holder for the switch card. The checked state and the enabled state are independent flags,
 * and the change listener is stored beside them.
 */
package com.vellevel.securitytoday.base.item;

import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

import java.util.Map;

/**
 * Card with a switch (priority 11).
 */
public class CheckItem extends Ordered {
    private Drawable icon;
    private String title;
    /**
     * A CharSequence rather than a String, so it can keep styled text with spans.
     */
    private CharSequence text;
    private boolean checked;
    /**
     * Defaults to false like any boolean field, so a new item is disabled until setEnabled(true)
     * is called.
     */
    private boolean enabled;
    private CompoundButton.OnCheckedChangeListener onCheckedChange;
    /**
     * The map object the caller passes is kept as is, not copied, so later changes to it show
     * through getExtras.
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

    public CharSequence getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public CompoundButton.OnCheckedChangeListener getOnCheckedChange() {
        return onCheckedChange;
    }

    public void setOnCheckedChange(CompoundButton.OnCheckedChangeListener onCheckedChange) {
        this.onCheckedChange = onCheckedChange;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }
}
