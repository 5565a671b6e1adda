/*
 * BaseItem subtype whose constructor only forwards the adapter type upward.
 */
package com.vellevel.securitytoday.base.item;

public class ListItem extends BaseItem {
    public ListItem(int type) {
        super(type);
    }
}
