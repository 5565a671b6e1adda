package com.vellevel.securitytoday.privacysafe.filebrowser;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The items picked by long-press in a browser fragment, one per path. Each change marks the item
 * in the bound fragment's list and reports a copy of the selection.
 */
public class MediaSelector {

    public interface SelectionListener {
        void onSelectionChanged(List<FileItem> items);
    }

    private final Map<String, FileItem> selected = new LinkedHashMap<>();
    private SelectionListener listener;
    private FileBrowserFragment fragment;
    private boolean active;

    public MediaSelector(Context context) {
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public boolean isActive() {
        return active;
    }

    public void start() {
        active = true;
    }

    /**
     * Later toggles mark their items in this fragment's list; clear unmarks them there.
     */
    public void bindFragment(FileBrowserFragment fragment, boolean clearSelection) {
        if (clearSelection) {
            clear();
        }
        this.fragment = fragment;
    }

    public void toggleItem(FileItem item) {
        boolean select = !selected.containsKey(item.getPath());
        if (select) {
            selected.put(item.getPath(), item);
        } else {
            selected.remove(item.getPath());
        }
        if (fragment != null && fragment.getAdapter() != null) {
            fragment.getAdapter().setItemSelected(item, select);
        }
        notifyListener();
    }

    public List<FileItem> getSelectedItems() {
        return new ArrayList<>(selected.values());
    }

    public void clear() {
        if (fragment != null && fragment.getAdapter() != null) {
            fragment.getAdapter().clearSelection();
        }
        selected.clear();
        active = false;
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onSelectionChanged(getSelectedItems());
        }
    }
}
