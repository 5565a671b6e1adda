package com.vellevel.securitytoday.base.view;

import android.content.Context;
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
     * its state, selection and sort order.
     */
    void pushBreadcrumb(BreadCrumb b);
    void setBreadcrumb(BreadCrumb b);
    void showFiles(List<FileItem> files);
    void setLoading(boolean loading);
    void showSelection(boolean enabled, int position, MediaAdapter adapter);
    void refresh();
    void setCount(int count);
    void clearSelection();

    Context getHostContext();
    MediaAdapter getBrowserState();
    Bundle getArguments();

    int countItems(boolean selected);
    int getSortOrder();

    boolean isAtRoot();
    boolean isMultiSelect();
    boolean isSelectMode();
    boolean isReady();
}
