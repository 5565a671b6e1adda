package com.vellevel.securitytoday.base.view;

import com.vellevel.securitytoday.base.model.ListItem;

import java.util.List;

/**
 * List screen contract for adding, removing and reloading list items.
 */
public interface FileListView extends ViewCallback {
    void setItems(List<ListItem> items);
    void addItem(ListItem item);
    void removeItems(List<ListItem> items);
    void reload();
}
