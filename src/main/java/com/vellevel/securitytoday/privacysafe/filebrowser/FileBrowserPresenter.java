/*
 * Drives a file-list screen: it keeps the current folder path, sort mode, a loaded flag and the
 * in-flight load subscription, and pushes results into the attached FileBrowserView. navigateTo
 * saves the scroll position, switches the path, retitles the activity and calls loadFiles.
 * loadFiles checks storage permission, cancels the previous load, clears the list, asks for a
 * media rescan and subscribes to a Single from FileBrowserManager or FileLoader. Results arrive on
 * the main thread, go into FileListCache and are shown through showFiles. onSaveInstanceState and
 * restoreState carry path and loaded across recreation, so onViewCreated can skip a reload.
 */
package com.vellevel.securitytoday.privacysafe.filebrowser;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.vellevel.securitytoday.BasePresenter;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.view.FileBrowserView;
import com.vellevel.securitytoday.privacysafe.adapter.MediaAdapter;
import com.vellevel.securitytoday.ui.widget.breadcrumbs.BreadCrumb;
import com.vellevel.securitytoday.ui.widget.breadcrumbs.BreadCrumbLayout;

import java.io.File;
import java.util.List;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class FileBrowserPresenter extends BasePresenter<FileBrowserView> {

    private static final String TAG = FileBrowserPresenter.class.getSimpleName();

    /**
     * Starts at 3 and is passed unchanged both to the loader as its sort argument and to the
     * adapter's setFolderId.
     */
    private int sortMode = 3;
    private String path;
    /**
     * Set true only at the end of showFiles and reset to false when a load starts; onViewCreated
     * reads it to decide whether a restored screen can skip reloading.
     */
    private boolean loaded;
    /**
     * The current load; loadFiles unsubscribes it before replacing it, so only the newest load
     * delivers results.
     */
    private Subscription subscription;

    /**
     * May stay null; currentCrumb then returns null and scroll positions are saved and restored
     * against a null crumb.
     */
    private BreadCrumbLayout breadCrumbs;

    public void setBreadCrumbs(BreadCrumbLayout breadCrumbs) {
        this.breadCrumbs = breadCrumbs;
    }

    /**
     * Reuses the fragment's existing arguments bundle if there is one; the "path" key written here
     * is what restoreState reads when there is no saved state.
     */
    public static FileBrowserFragment newInstance(String path) {
        final FileBrowserFragment fragment = new FileBrowserFragment();
        final Bundle bundle;
        if (fragment.getArguments() != null) {
            bundle = fragment.getArguments();
        } else {
            bundle = new Bundle();
        }
        bundle.putString("path", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The keys "state_path" and "state_loaded" must match the ones restoreState reads back.
     */
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("state_path", path);
        outState.putBoolean("state_loaded", loaded);
        Log.e(TAG, "onSaveInstanceState: " + outState.toString());
    }

    int getNotExistMessage(){
        return R.string.not_exist_file;
    }

    /**
     * Saved state wins over the fragment argument; with no saved state the path comes from the
     * "path" argument and loaded is forced false. onViewCreated reads the path and loaded values
     * set here.
     */
    protected void restoreState(Bundle savedInstanceState) {
        if (!isViewAttached())
            return;
        if (savedInstanceState == null) {
            path = getView().getArguments().getString("path");
            loaded = false;
        } else {
            path = savedInstanceState.getString("state_path");
            loaded = savedInstanceState.getBoolean("state_loaded");
        }
    }

    /**
     * Reloads the list on every resume, as long as a view with a context is attached.
     */
    protected void onResume() {
        if (!isViewAttached() || getView().getViewContext() == null)
            return;
        loadFiles();
    }

    public void updateBreadCrumb(){
        if (!isViewAttached())
            return;
        getView().saveScrollPosition(currentCrumb());
    }

    /**
     * Nulling the field makes a second call a no-op.
     */
    protected void cancelLoading() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Saves the scroll position before reloading so showFiles can restore it on the same crumb.
     */
    public void refresh() {
        getView().saveScrollPosition(currentCrumb());
        loadFiles();
    }

    public final void loadFiles() {
        if (!isViewAttached())
            return;
        final Activity context = (Activity) getView().getViewContext();
        if (context == null) {
            return;
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        loaded = false;
        // A previous load is cancelled so its late result cannot overwrite the list for the new
        // path.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        getView().showLoading();
        getView().setListShown(false);
        if (getView().getAdapter() != null) {
            getView().getAdapter().clearItems();
        }
        // Ask the media scanner to refresh external storage before querying it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
            getView().getViewContext().sendBroadcast(intent);
        } else {
            getView().getViewContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        // Sent on every load, whatever the API level.
        getView().getViewContext().sendBroadcast(new Intent("com.vellevel.securitytoday.ACTION_SAFE_SCAN_FILE"));

        // Results are delivered on the main thread, so the callbacks below can touch the view
        // directly.
        subscription = createFileSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<FileItem>>() {
                    @Override
                    public void onSuccess(List<FileItem> value) {
                        onFilesLoaded(value);
                    }

                    public void onFilesLoaded(final List<FileItem> data) {
                        // Drops a result that arrives after cancelLoading or a newer load
                        // unsubscribed this one.
                        if (isUnsubscribed())
                            return;
                        // The cache is filled before display; onViewCreated checks
                        // FileListCache.isInitialized to decide whether restored items can be
                        // reused.
                        FileListCache.getInstance().setItems(data);
                        notifySortChanged();
                        showFiles(data);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // On failure the list is shown again, without new items, and the not-exist
                        // message is toasted, unless the context is already gone.
                        if (getView().getViewContext() == null) {
                            return;
                        }
                        Log.e(TAG, "loadFiles failed", error);
                        getView().setListShown(true);
                        Toast.makeText(getView().getViewContext(), getNotExistMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void onViewCreated(Bundle savedInstanceState) {
        if (!isViewAttached())
            return;
        boolean sameCache = FileListCache.isInitialized();
        boolean displayFolders = getView().shouldDisplayFolders();
        getView().setupList(displayFolders, getView().getSpanCount(displayFolders),
                createAdapter());

        // Reuses the adapter's items only when all three hold: state was restored, the last load
        // finished and the cache exists. For example, recreation after a finished load shows the
        // items without loading; any other case reloads through navigateTo.
        if (savedInstanceState != null && loaded && sameCache) {
            showFiles((List<FileItem>) getView().getAdapter().getItems());
            onContextReady(getView().getViewContext());
        } else {
            navigateTo(path);
        }
    }

    private Single<List<FileItem>> createFileSingle() {
        if (!isViewAttached())
            return null;
        // Browser mode loads through FileBrowserManager, otherwise FileLoader; both get the same
        // path, root-mode flag, sort mode and filter.
        return (getView().isBrowserMode() ? new FileBrowserManager() : new FileLoader())
                .loadFiles(getView().getViewContext(), getPath(),
                        getView().isRootMode(), sortMode,
                        getView().getFileFilter()
                );
    }

    public void notifySortChanged() {
        if (!isViewAttached()) return;
        getView().getAdapter().setFolderId(sortMode);
    }

    /**
     * The list is made visible and the scroll position restored before the files are set, and
     * loaded is flipped last.
     */
    private void showFiles(List<FileItem> files) {
        getView().setListShown(true);
        getView().restoreScrollPosition(currentCrumb());
        ((FileBrowserView) getView()).setFiles(files);
        loaded = true;
    }

    /**
     * Looks the crumb up by the current path, so the result changes as soon as path changes.
     */
    private BreadCrumb currentCrumb() {
        return breadCrumbs != null ? breadCrumbs.findCrumb(path) : null;
    }

    private MediaAdapter createAdapter() {
        if(!isViewAttached()){
            return null;
        }
        final Context c = getView().getViewContext();
        MediaAdapter adapter = new MediaAdapter(
                c,
                sortMode, getView().shouldDisplayFolders(), getView().isRootMode(), false, getView().isBrowserMode()
        );
        adapter.setOnItemActionListener(getView().getItemListener());
        return adapter;
    }

    /**
     * The scroll position is saved under the old path's crumb before path is reassigned; swapping
     * these steps would store it under the new folder.
     */
    public void navigateTo(String value) {
        if (!isViewAttached())
            return;
        final Context context = getView().getViewContext();
        getView().saveScrollPosition(currentCrumb());
        this.path = value;
        onContextReady(context);
        loadFiles();
    }

    /**
     * Updates the adapter and options menu only; the list is not reloaded here.
     */
    public void setSortMode(int m){
        if(!isViewAttached())return;
        sortMode = m;
        getView().getAdapter().setFolderId(sortMode);
        ((Activity) getView().getViewContext()).invalidateOptionsMenu();
        getView().onSortModeChanged();
    }

    private void onContextReady(Context context) {
        updateTitle();
    }

    /**
     * Root mode wins over the path. Otherwise a null path or "OVERVIEW" gives the overview title,
     * the external storage root gives the internal-storage title, and any other path its last
     * segment, for example "/sdcard/DCIM/Camera" gives "Camera".
     */
    private void updateTitle() {
        if (!isViewAttached())
            return;
        if (getView().isRootMode()) {
            ((Activity) getView().getViewContext()).setTitle(getView().getViewContext().getString(R.string.app_name));
        } else if (path == null || path.equals("OVERVIEW")) {
            ((Activity) getView().getViewContext()).setTitle(getView().getViewContext().getString(R.string.overview));
        } else if (path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            ((Activity) getView().getViewContext()).setTitle(getView().getViewContext().getString(R.string.internal_storage));
        } else {
            ((Activity) getView().getViewContext()).setTitle(new File(path).getName());
        }
    }

    public void setGridMode(boolean gridMode) {
        if (!isViewAttached() || getView().getViewContext() == null)
            return;
        getView().getAdapter().setGridMode(gridMode);
        // The span count depends on whether grid mode is on.
        getView().setSpanCount(getView().getSpanCount(gridMode));
        ((Activity) getView().getViewContext()).invalidateOptionsMenu();
    }

    public void setSelectionEnabled(boolean enable) {
        if (!isViewAttached() || getView().getViewContext() == null)
            return;
        getView().getAdapter().setSelectionEnabled(enable);
        ((Activity) getView().getViewContext()).invalidateOptionsMenu();
    }

    protected final void updateColumns(int columns) {
        if (!isViewAttached() || getView().getViewContext() == null)
            return;
        int orientation = getView().getViewContext().getResources().getConfiguration().orientation;
        // The adapter is fully refreshed after the span count changes so items are rebound for the
        // new column count.
        getView().setSpanCount(columns);
        getView().getAdapter().refreshAll();
    }

    public String getPath() {
        return path;
    }
}
