/*
 * BaseItem subtype whose constructor only forwards the adapter type upward.
 */
package com.vellevel.securitytoday.base.item;

public class DrawableItem extends BaseItem {
    public DrawableItem(int type) {
        super(type);
    }
}
