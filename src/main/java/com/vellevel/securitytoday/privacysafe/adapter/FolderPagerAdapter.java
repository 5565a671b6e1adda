/*
 * Backs a swipeable pager of media pages for one folder. The file list is fetched from
 * FileListCache once, at construction. Each page is a MediaFragment built from the item at its
 * position, and the page at the position given to the constructor is flagged as the initial item.
 */
package com.vellevel.securitytoday.privacysafe.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import com.vellevel.securitytoday.base.adapter.FragmentPagerSaveAdapter;
import com.vellevel.securitytoday.privacysafe.fragment.MediaFragment;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileItem;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileListCache;

import java.util.List;

/**
 * FragmentPagerAdapter that displays media items
 */
public class FolderPagerAdapter extends FragmentPagerSaveAdapter {

    private final Context context;
    private final int folderId;

    private List<FileItem> files;
    /**
     * Index of the page to flag as initial. It is reset to -1 once that page is built, so the flag
     * is applied at most once.
     */
    private int pendingPosition;
    private int sortOrder;
    private int viewMode;

    public FolderPagerAdapter(Context context, FragmentManager fm, int sortColumn, int viewMode, int position, int folderId) {
        super(fm);
        this.context = context;
        this.sortOrder = sortColumn;
        this.viewMode = viewMode;
        this.pendingPosition = position;
        this.folderId = folderId;
        files = FileListCache.getInstance().getItems(this.context, folderId);
    }

    public List<FileItem> getFiles() {
        return files;
    }

    public FileItem getFile(int position) {
        return files.get(position);
    }

    public void removeFile(int position) {
        // Positions at or past the list size are ignored. This method does not call
        // notifyDataSetChanged itself.
        if (files != null && files.size() > position)
            files.remove(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting POSITION_NONE for every page makes the pager treat existing pages as gone
        // after a data change, so they are rebuilt from the current list.
        return POSITION_NONE;
    }

    @Override
    public Fragment createFragment(int position) {
        MediaFragment fragment = MediaFragment.newInstance(files.get(position), position, sortOrder, viewMode);
        // Example: if the adapter was built with position 3, page 3's first fragment is flagged; a
        // later rebuild of page 3 is not.
        if (pendingPosition == position) {
            fragment.setInitialItem(true);
            pendingPosition = -1;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    public String getFileName(int position) {
        return files.get(position).getDisplayName(context);
    }
}
