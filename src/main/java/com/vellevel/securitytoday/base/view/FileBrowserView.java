package com.vellevel.securitytoday.base.view;

import android.os.Bundle;

import com.vellevel.securitytoday.BaseView;
import com.vellevel.securitytoday.privacysafe.adapter.MediaAdapter;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileItem;
import com.vellevel.securitytoday.ui.widget.breadcrumbs.BreadCrumb;

import java.util.List;

/**
 * Base file manager view interface
 */

public interface FileBrowserView extends BaseView {

    /**
     * Screen contract for browsing files: the void methods drive the UI, and the getters expose
     * its adapter, modes and filter.
     */
    void saveScrollPosition(BreadCrumb b);
    void restoreScrollPosition(BreadCrumb b);
    void setFiles(List<FileItem> files);
    void setListShown(boolean shown);
    void setupList(boolean displayFolders, int spanCount, MediaAdapter adapter);
    void onSortModeChanged();
    void setSpanCount(int count);
    void showLoading();

    MediaAdapter getAdapter();
    MediaAdapter.OnItemActionListener getItemListener();
    Bundle getArguments();

    int getSpanCount(boolean displayFolders);
    int getFileFilter();

    boolean isRootMode();
    boolean isBrowserMode();
    boolean shouldDisplayFolders();
}
