/*
 * Callback for receiving a loaded list of Ordered items, or a clear.
 */
package com.vellevel.securitytoday.ui.util;

import com.vellevel.securitytoday.base.item.Ordered;

import java.util.ArrayList;

public interface ResultListener {
    void onItemsLoaded(ArrayList<Ordered> beanList);
    void onCleared();
}
