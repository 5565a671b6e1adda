/*
 * View contract for a list of Ordered items: replace, add, remove or reload the shown entries.
 */
package com.vellevel.securitytoday.base.view;

import com.vellevel.securitytoday.base.item.Ordered;

import java.util.List;

public interface FileListView extends ViewCallback {
    void setItems(List<Ordered> items);
    void addItem(Ordered item);
    void removeItems(List<Ordered> items);
    void reload();
}
