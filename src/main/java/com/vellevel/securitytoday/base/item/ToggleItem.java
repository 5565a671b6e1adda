package com.vellevel.securitytoday.base.item;

/**
 * Row whose check box shows only while it is checked.
 */
public class ToggleItem extends BaseItem {
    public ToggleItem(int type) {
        super(type);
    }

    public void updateChecked(boolean checked) {
        setChecked(checked);
    }
}
