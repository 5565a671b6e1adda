/*
 * Holds one process-wide list of FileItems, created lazily by the first getInstance call. Callers
 * fill it with setItems and read it back sorted with getItems.
 */
package com.vellevel.securitytoday.privacysafe.filebrowser;

import android.content.Context;

import com.vellevel.securitytoday.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileListCache {
    private static FileListCache instance;
    private List<FileItem> cachedItems;

    private FileListCache() {
        cachedItems = new ArrayList<FileItem>();
    }

    public static FileListCache getInstance() {
        if (instance == null)
            instance = new FileListCache();
        return instance;
    }

    public static boolean isInitialized() {
        return (instance != null);
    }

    /**
     * Replaces the earlier contents with the given items. Later changes to the caller's list do
     * not reach the cache.
     */
    public void setItems(List<FileItem> items) {
        cachedItems.clear();
        cachedItems.addAll(items);
    }
    public List<FileItem> getItems(Context context, int sortMode)
    {
        // sort mode 4 leaves the cached order unchanged
        if (sortMode != 4 && cachedItems.size() > 0)
            Collections.sort(cachedItems, CommonUtils.getFileComparator(context, sortMode));
        // Sorting reorders the cached list itself, so a later read with sort mode 4 keeps that
        // order. Callers receive a copy.
        return new ArrayList<>(cachedItems);
    }
}
