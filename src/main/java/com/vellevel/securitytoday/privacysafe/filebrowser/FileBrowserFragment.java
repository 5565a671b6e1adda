/*
 * Shows one folder of the browser as a RecyclerView and forwards lifecycle, menu and scroll events
 * to a FileBrowserPresenter, which calls back through the FileBrowserView methods to set up the
 * list, show loading and change span count. Every mode is read from the fragment arguments, so the
 * fragment must be created with arguments, and menu choices write back into them so later reads
 * and a rebuilt menu agree. setupList must run before setFiles or setSpanCount, since both use the
 * adapter and layout manager it creates.
 */
package com.vellevel.securitytoday.privacysafe.filebrowser;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.view.FileBrowserView;
import com.vellevel.securitytoday.privacysafe.adapter.MediaAdapter;
import com.vellevel.securitytoday.ui.widget.breadcrumbs.BreadCrumb;
import com.vellevel.securitytoday.ui.widget.breadcrumbs.BreadCrumbLayout;

import java.util.List;

/**
 * The list of one browser screen, driven by its FileBrowserPresenter. Its arguments hold the path
 * and the modes (grid, columns, explorer, safe, filter, sort); the options menu changes view mode,
 * sort and grid size.
 */
public class FileBrowserFragment extends Fragment implements FileBrowserView {

    // sort codes 0 to 3 and grid sizes 1 to 6, in the order FileBrowserActivity stores them
    private static final int[] SORT_IDS = {R.id.sortNameAsc, R.id.sortNameDesc, R.id.sortModifiedAsc, R.id.sortModifiedDesc};
    /**
     * Index i stands for grid size i + 1, so the stored column count must lie in 1 to 6 for the
     * menu lookup to find an entry.
     */
    private static final int[] GRID_SIZE_IDS = {R.id.gridSizeOne, R.id.gridSizeTwo, R.id.gridSizeThree,
            R.id.gridSizeFour, R.id.gridSizeFive, R.id.gridSizeSix};

    /**
     * Created with the fragment and kept across view recreation; attached in onCreate and detached
     * in onDestroy.
     */
    private final FileBrowserPresenter presenter = new FileBrowserPresenter();
    private MediaAdapter.OnItemActionListener itemListener;
    private MediaAdapter adapter;
    private RecyclerView list;
    private View loading;
    private GridLayoutManager layoutManager;

    public FileBrowserFragment() {
    }

    public void setBreadCrumbs(BreadCrumbLayout breadCrumbs) {
        presenter.setBreadCrumbs(breadCrumbs);
    }

    /**
     * Kept so getItemListener can give it to an adapter made later; an adapter that already exists
     * gets it at once.
     */
    public void setOnItemActionListener(MediaAdapter.OnItemActionListener listener) {
        itemListener = listener;
        if (adapter != null) {
            adapter.setOnItemActionListener(listener);
        }
    }

    public FileBrowserPresenter getPresenter() {
        return presenter;
    }

    public void reload(boolean keepPosition) {
        presenter.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        presenter.attachView(this);
        presenter.restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.file_browser_fragment, container, false);
        list = (RecyclerView) view.findViewById(R.id.list);
        loading = view.findViewById(R.id.loading);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.onViewCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        presenter.cancelLoading();
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.file_browser_menu, menu);
        // The menu item offers the other mode: in grid mode its title reads list view and its
        // intent carries false, which onOptionsItemSelected reads back.
        boolean grid = shouldDisplayFolders();
        MenuItem viewMode = menu.findItem(R.id.viewMode);
        viewMode.setTitle(grid ? R.string.file_browser_list_view : R.string.file_browser_grid_view);
        viewMode.setIntent(new Intent().putExtra("extra_grid_mode", !grid));
        // Sort code 3, sortModifiedDesc, is the default when none is stored.
        menu.findItem(SORT_IDS[getArguments().getInt("extra_sort_mode", 3)]).setChecked(true);
        // Asks with true so the stored column count is checked even in list view, e.g. 3 stored
        // checks gridSizeThree.
        menu.findItem(GRID_SIZE_IDS[getSpanCount(true) - 1]).setChecked(true);
    }

    /**
     * Runs after the activity has stored the choice, and applies it to this list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.viewMode) {
            // The default true is used only if the menu item's intent lacks the extra.
            boolean grid = item.getIntent().getBooleanExtra("extra_grid_mode", true);
            // Written into the arguments so shouldDisplayFolders and the next menu build see the
            // new mode.
            getArguments().putBoolean("extra_grid_mode", grid);
            presenter.setGridMode(grid);
            return true;
        }
        for (int i = 0; i < SORT_IDS.length; i++) {
            if (item.getItemId() == SORT_IDS[i]) {
                // The index in SORT_IDS is the sort code itself.
                getArguments().putInt("extra_sort_mode", i);
                presenter.setSortMode(i);
                return true;
            }
        }
        for (int i = 0; i < GRID_SIZE_IDS.length; i++) {
            if (item.getItemId() == GRID_SIZE_IDS[i]) {
                // Stores i + 1, e.g. gridSizeFour stores 4; in list view getSpanCount(false) still
                // yields 1, so the new count shows only once grid mode is on.
                getArguments().putInt("extra_grid_column", i + 1);
                presenter.updateColumns(getSpanCount(shouldDisplayFolders()));
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void saveScrollPosition(BreadCrumb crumb) {
        if (crumb != null && layoutManager != null) {
            // The crumb keeps the first visible row so coming back to this folder can scroll to
            // it.
            crumb.setScrollPosition(layoutManager.findFirstVisibleItemPosition());
        }
    }

    @Override
    public void restoreScrollPosition(BreadCrumb crumb) {
        if (crumb != null && layoutManager != null) {
            // Clamps a stored -1, which findFirstVisibleItemPosition returns when nothing is
            // visible, to the top row.
            layoutManager.scrollToPositionWithOffset(Math.max(crumb.getScrollPosition(), 0), 0);
        }
    }

    @Override
    public void setFiles(List<FileItem> files) {
        adapter.refreshAll();
    }

    @Override
    public void setListShown(boolean shown) {
        // INVISIBLE keeps the list's layout space; hiding the list leaves the loading view as it
        // was.
        list.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        if (shown) {
            loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * The sort mode of the arguments is applied once the adapter exists.
     */
    @Override
    public void setupList(boolean displayFolders, int spanCount, MediaAdapter adapter) {
        this.adapter = adapter;
        // A new layout manager on every setup starts the list at the top; later span changes go
        // through this instance.
        layoutManager = new GridLayoutManager(getActivity(), spanCount);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        // Applied only after the adapter is attached, since sorting works on that adapter's items.
        presenter.setSortMode(getArguments().getInt("extra_sort_mode", 3));
    }

    @Override
    public void onSortModeChanged() {
        // After a re-sort the old scroll offset points at unrelated items, so the list returns to
        // the top.
        list.scrollToPosition(0);
    }

    @Override
    public void setSpanCount(int count) {
        layoutManager.setSpanCount(count);
    }

    @Override
    public Context getViewContext() {
        return getActivity();
    }

    @Override
    public MediaAdapter getAdapter() {
        return adapter;
    }

    @Override
    public MediaAdapter.OnItemActionListener getItemListener() {
        return itemListener;
    }

    @Override
    public int getSpanCount(boolean displayFolders) {
        // List view is always one column; grid view uses the stored count, defaulting to 1.
        return displayFolders ? getArguments().getInt("extra_grid_column", 1) : 1;
    }

    @Override
    public int getFileFilter() {
        return getArguments().getInt("extra_filter_mode", 1);
    }

    @Override
    public boolean isRootMode() {
        // Root mode is the explorer flag of the arguments, off unless set.
        return getArguments().getBoolean("extra_explorer_mode", false);
    }

    @Override
    public boolean isBrowserMode() {
        // Browser mode is the safe flag of the arguments, off unless set.
        return getArguments().getBoolean("extra_safe_mode", false);
    }

    @Override
    public boolean shouldDisplayFolders() {
        return getArguments().getBoolean("extra_grid_mode", true);
    }
}
