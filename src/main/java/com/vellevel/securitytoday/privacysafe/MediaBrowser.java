/*
 * Runs a media browser screen. A breadcrumb trail drives which directory a FileBrowserFragment in
 * content_frame shows, and item taps either return a picked file, open a folder, or launch
 * MediaViewerActivity with a shared-element transition. A long press starts a MediaSelector
 * session. The select button hands the selected items to a FileImportTask, whose listener updates
 * the progress bar and label, reloads the listing a second later and resets the selection UI.
 * mediaSelector, breadCrumbs and progressDialog are shared across these paths, and showCrumb is
 * the single place where navigation reaches the fragment.
 */
package com.vellevel.securitytoday.privacysafe;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.privacysafe.adapter.MediaAdapter;
import com.vellevel.securitytoday.privacysafe.filebrowser.AlbumItem;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileBrowserActivity;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileBrowserFragment;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileBrowserPresenter;
import com.vellevel.securitytoday.privacysafe.filebrowser.FileItem;
import com.vellevel.securitytoday.privacysafe.filebrowser.MediaSelector;
import com.vellevel.securitytoday.ui.util.NoticeDialog2;
import com.vellevel.securitytoday.ui.widget.RippleLayout;
import com.vellevel.securitytoday.ui.widget.ThumbnailImageView;
import com.vellevel.securitytoday.ui.widget.breadcrumbs.BreadCrumb;
import com.vellevel.securitytoday.ui.widget.breadcrumbs.BreadCrumbLayout;
import com.vellevel.securitytoday.util.ButtonAnimator;
import com.vellevel.securitytoday.util.CommonUtils;
import com.vellevel.securitytoday.util.LoadingDialog;
import com.vellevel.securitytoday.util.SecurityLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaBrowser extends FileBrowserActivity implements View.OnClickListener {
    /**
     * isSelecting compares the current mode only against NONE, so any of the other three values
     * counts as selecting.
     */
    public enum SelectionMode {
        NONE, COPY, MOVE, CHOOSE,
    }

    /**
     * This field is written only through setPendingFlag, which every item action calls with false.
     */
    private boolean pendingFlag;
    private SelectionMode selectionMode = SelectionMode.NONE;
    /**
     * Each item action replaces this with a new Bundle that holds the tapped position under both
     * the current-position and old-position keys.
     */
    private Bundle extras;
    private boolean pickMode;
    private BreadCrumbLayout breadCrumbs;
    /**
     * onCreate restores this into the action bar on recreation when it is non-null and no
     * selection mode is set. openPath declares a local with the same name, so it does not write
     * this field.
     */
    private CharSequence title;
    private Toolbar toolbar;
    /**
     * Assigned first thing in onCreate and used for settings reads, MediaSelector construction and
     * the viewer intent.
     */
    private Context appContext;
    private Dialog progressDialog;

    /**
     * Filled by ButterKnife.bind in onCreate and cleared again by the generated unbind.
     */
    @Bind(R.id.progress_label)
    TextView progressLabel;

    @Bind(R.id.progress)ProgressBar progressBar;

    private String currentPath;

    public MediaBrowser() {
        super(MediaBrowser.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setContentView(R.layout.media_browser_layout);

        // Binding has to follow setContentView because the bound views live in that layout.
        // resetSelectionUi below relies on progressBar and progressLabel already being set.
        ButterKnife.bind(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setSubtitleTextAppearance(this, R.style.ToolbarSubtitleStyle);
        toolbar.setTitle(R.string.media_browser_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.sunny_01));
        }
        resetSelectionUi();

        breadCrumbs = (BreadCrumbLayout) findViewById(R.id.breadCrumbs);
        breadCrumbs.setCallback(new BreadCrumbLayout.BreadCrumbCallback() {

            @Override
            public void onCrumbClick(BreadCrumb crumb, int index) {
                // The callback reports index -1 for a crumb that should behave like back
                // navigation.
                if (index == -1) {
                    onBackPressed();
                } else {

                    String dir = null;
                    // The guard keeps getCrumb from being called with -1 when no crumb is active
                    // yet.
                    if (breadCrumbs.getActiveIndex() > -1) {
                        dir = breadCrumbs.getCrumb(breadCrumbs.getActiveIndex()).getPath();
                    }

                    // When the clicked crumb matches the active one, the fragment reloads in
                    // place. Otherwise showCrumb rebuilds the whole trail for a crumb with no path
                    // and just activates one that has a path, without re-adding it.
                    if (crumb.getPath() != null && dir != null && crumb.getPath().equals(dir)) {
                        // Clicked already active tab, refresh content
                        ((FileBrowserFragment) getFragmentManager().findFragmentById(R.id.content_frame)).reload(true);
                    } else
                        showCrumb(crumb, crumb.getPath() == null, true);
                }

            }
        });

        // On first launch a null path opens the root. On recreation the fragment manager restores
        // the existing content fragment, so only the title is reapplied.
        if (savedInstanceState == null) {
            openPath((String) null);
        } else {
            if (!isSelecting() && title != null) getSupportActionBar().setTitle(title);
        }
    }

    private void resetSelectionUi() {
        // The select button and progress text are set up only when every bit of the mask 0x58 is
        // present in the launching intent's flags. The selector is cleared in every case.
        int flag = getIntent().getFlags();
        if (((flag & 0x58) == 0x58)) {
            ((TextView) findViewById(R.id.select_media_button_text)).setText(getString(R.string.photo_safe_selected_save_safe));
            ((RippleLayout) findViewById(R.id.select_media_button)).setOnClickListener(this);
            progressBar.setProgress(100);
            progressLabel.setText(R.string.media_browser_selected_none);
        }
        // 선택되었던 사진리스트 초기화
        if (mediaSelector != null) {
            mediaSelector.clear();
        }
    }

    public void openPath(String path) {
        // Without write access to external storage this method does nothing and requests no
        // permission.
        int result = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            boolean isRoot = false;
            if (path == null) {
                isRoot = true;
            }

            String title = path;
            if (isRoot) {
                // At the root, explorer mode uses the external storage path as the top crumb and
                // otherwise uses the literal OVERVIEW. setTopPath records where showCrumb stops
                // when it walks up the tree.
                title = isExplorerMode(this, false) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "OVERVIEW";
                breadCrumbs.setTopPath(title);
            }
            BreadCrumb root = new BreadCrumb(this, title);
            showCrumb(root, isRoot, true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * With fromRoot set, the trail is rebuilt from the crumb's path upward. Otherwise the crumb is
     * appended only when addIt is set. In both cases the crumb becomes active and its path is
     * pushed to the content fragment.
     */
    public void showCrumb(BreadCrumb crumb, boolean fromRoot, boolean addIt) {
        if (fromRoot) {
            breadCrumbs.clear();
            String path = crumb.getPath();

            // This is recorded before the loop reuses path as a walking variable.
            currentPath = path;
            // Each step adds the current directory and then moves to its parent. If hasPath never
            // matches, the loop still ends at the filesystem root, where File.getParent returns
            // null.
            while (path != null) {
                breadCrumbs.addCrumb(new BreadCrumb(this, path));

                // stop once the top path is reached
                if (breadCrumbs.hasPath(path)) {
                    break;
                }

                path = new File(path).getParent();
            }
            // Crumbs added in the loop are applied together here.
            breadCrumbs.commitCrumbs();
        } else if (addIt) {
            breadCrumbs.addCrumb(crumb);
        }

        breadCrumbs.setActiveCrumb(crumb, fromRoot);

        String path = crumb.getPath();

        // The fragment is created only once. Later calls reuse its presenter and never replace the
        // fragment.
        FileBrowserFragment fragment = getContentFragment();
        if (fragment == null) {
            fragment = FileBrowserPresenter.newInstance(path);
            fragment.setBreadCrumbs(breadCrumbs);

            Bundle args = new Bundle();
            // Arguments already placed by newInstance are kept, and the mode settings are added on
            // top of them.
            if (fragment.getArguments() != null) {
                args = fragment.getArguments();
            }

            args.putBoolean("extra_grid_mode", isGridMode(appContext, true));
            args.putBoolean("extra_explorer_mode", isExplorerMode(appContext, false));
            args.putBoolean("extra_safe_mode", isExplorerMode(appContext, false));
            args.putInt("extra_filter_mode", 1);
            args.putInt("extra_grid_column", getGridSize(appContext, true));
            args.putInt("extra_sort_mode", getSortMode(appContext,3));
            fragment.setArguments(args);
            fragment.setOnItemActionListener(new ItemClickHandler());
            // commit runs asynchronously, so getContentFragment can still return null right after
            // this call.
            getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        } else {
            FileBrowserPresenter presenter = fragment.getPresenter();
            String prev = presenter.getPath();
            // Navigation happens only when the presenter has a path and that path differs from the
            // target. A null previous path therefore leaves the presenter where it is.
            if (prev != null && !prev.equals(path)) {
                presenter.navigateTo(path);
            }
        }
    }


    public boolean isSelecting() {
        return selectionMode != SelectionMode.NONE;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * This returns null until the first fragment transaction has executed.
     */
    private FileBrowserFragment getContentFragment() {
        return (FileBrowserFragment) getFragmentManager().findFragmentById(R.id.content_frame);
    }


    public void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }

    public boolean isPickMode() {
        return pickMode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back is consumed in this order: dropping any existing selector, whether active or not, then
     * stepping to the previous crumb, and only then finishing the activity.
     */
    @Override
    public void onBackPressed() {
        if (mediaSelector != null) {
            mediaSelector.clear();
            mediaSelector = null;
        } else if (breadCrumbs.canGoBack()) {
            // With fromRoot and addIt both false, the previous crumb is activated and loaded
            // without changing the trail.
            showCrumb(breadCrumbs.getPreviousCrumb(), false, false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Routes taps and long presses on adapter items to picking, selection toggling, folder
     * navigation or the full-screen viewer.
     */
    private class ItemClickHandler implements MediaAdapter.OnItemActionListener {

        @Override
        public void onItemAction(int position, View v, FileItem item, boolean longAction) {
            setPendingFlag(false);
            setExtras(new Bundle());
            getExtras().putInt("com.vellevel.securitytoday.extra_current_item_position", position);
            getExtras().putInt("com.vellevel.securitytoday.extra_old_item_position", position);

            // In pick or selection mode a folder opens as usual. A file returns its media Uri as
            // the OK result and closes the screen.
            if (isPickMode() || isSelecting()) {
                if (item.isFolder()) {
                    openPath(item.getPath());
                } else {
                    File o = new File(item.getPath());
                    Uri uri = CommonUtils.getMediaUri(appContext, o);
                    setLockResult(Activity.RESULT_OK, new Intent().setData(uri));
                    finish();
                }
            } else {
                // A long press creates the selector the first time with the shared
                // selectionListener and starts it if it is inactive. It then binds the current
                // fragment and toggles the pressed item.
                if (longAction) {
                    if (mediaSelector == null) {
                        mediaSelector = new MediaSelector(appContext);
                        mediaSelector.setListener(selectionListener);

                    }

                    if (!mediaSelector.isActive()) {
                        mediaSelector.start();
                    }
                    mediaSelector.bindFragment(getContentFragment(), false);
                    mediaSelector.toggleItem(item);
                } else {
                    // While a selection session is active, a plain tap toggles the item instead of
                    // opening it.
                    if (mediaSelector != null && mediaSelector.isActive()) {
                        mediaSelector.bindFragment(getContentFragment(), false);
                        mediaSelector.toggleItem(item);
                    } else if (item.isFolder()) {
                        openPath(item.getPath());
                    } else {
                        // The thumbnail's measured size, the presenter's directory, the position
                        // and the sort mode go to the viewer so it can open on the same item.
                        ThumbnailImageView iv = (ThumbnailImageView) v.findViewById(R.id.image);
                        int width = iv.getWidth();
                        int height = iv.getHeight();
                        final Intent intent = new Intent(appContext, MediaViewerActivity.class)
                                .putExtra("extra_path", getContentFragment().getPresenter().getPath())
                                .putExtra("extra_items_ready", true)
                                .putExtra("extra_init_current_item_position", position)
                                .putExtra("EXTRA_SORT", getSortMode(appContext, 3))
                                .putExtra("extra_width", width)
                                .putExtra("extra_height", height);
                        int INTENT_FLAGS = 151;
                        intent.setFlags(INTENT_FLAGS);

                        // Position 5 gives the name view_5. The viewer must use the same name for
                        // the shared element to match.
                        final String transitionName = "view_" + position;
                        final ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(MediaBrowser.this, iv, transitionName);
                        // On API 21 and above, when the status bar background view exists, the
                        // launch is posted to that view's queue instead of running immediately.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            final View statusBar = getWindow().getDecorView().findViewById(android.R.id.statusBarBackground);
                            if (statusBar != null) {
                                statusBar.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MediaBrowser.this.startWithLock(intent, 0x42,
                                                options.toBundle());
                                    }
                                });
                            } else {
                                startWithLock(intent, 0x42, options.toBundle());
                            }
                        } else {
                            startWithLock(intent, 0x42, options.toBundle());
                        }
                    }
                }
            }
        }

    }

    /**
     * Only the select button is handled. A transfer starts only when a selector exists and holds
     * at least one item, and it runs on a copy of the selection list.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_media_button:
                if (mediaSelector != null) {
                    getContentFragment().getPresenter().updateBreadCrumb();
                    List<FileItem> list = mediaSelector.getSelectedItems();
                    if (list != null && list.size() > 0) {
                        startTransfer(new ArrayList<FileItem>(list), 1);
                    }
                }
                break;
        }
    }

    /**
     * Builds an import task for the given items with the current explorer mode and root code,
     * attaches a listener that drives the progress UI, and starts it.
     */
    private void startTransfer(ArrayList<FileItem> items, int rootCode) {
        FileImportTask fileImportTask = new FileImportTask(this,
                items,
                isExplorerMode(appContext, false),
                rootCode);

        fileImportTask.setListener(new FileImportTask.FileImportListener() {
            @Override
            public synchronized void onStart() {
                showProgress();
            }

            @Override
            public synchronized void onProgress(final long done, final long total) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (MediaBrowser.this.isFinishing()) {
                            return;
                        }

                        MediaBrowser.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SecurityLog.debug("Photo safe onProgress :: "
                                        + (int) Math.floor((double) done / total * 100.0)
                                        + ",(" + done + "/" + total + ")");

                                progressBar.setProgress((int) Math.floor((double) done / total * 100.0));
                                progressLabel.setText(getString(R.string.media_browser_saving, done, total));
                            }
                        });
                    }
                }).start();
            }

            @Override
            public synchronized void onFinish() {
                // The success state and the dropping of the selector run on the UI thread.
                // hideProgress is called right away, without waiting for the delayed reload.
                MediaBrowser.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(100);
                        progressLabel.setText(R.string.media_browser_success_save_safe);
                        if (mediaSelector != null) {
                            mediaSelector.clear();
                            mediaSelector = null;
                        }
                    }
                });

                // After 1000 ms the listing reloads and the selection UI resets, provided a
                // fragment and presenter still exist.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        FileBrowserFragment fragment = getContentFragment();
                        if (fragment != null) {
                            FileBrowserPresenter presenter = fragment.getPresenter();
                            if (presenter != null) {
                                presenter.loadFiles();
                                resetSelectionUi();
                            }
                        }
                    }
                }, 1000);

                hideProgress();
            }

            // Shows a generic error message, reloads the listing and resets the selection UI. The
            // error code itself is not used.
            @Override
            public void onError(String errorCode) {
                MediaBrowser.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showError(getString(R.string.unknow_error));
                        getContentFragment().getPresenter().loadFiles();
                        resetSelectionUi();
                    }
                });
                hideProgress();
            }
        });


        fileImportTask.execute();
    }


    /**
     * Reacts to each selection change by updating the label and the select button on the UI
     * thread, under the same 0x58 flag mask as resetSelectionUi.
     */
    private MediaSelector.SelectionListener selectionListener = new MediaSelector.SelectionListener() {
        @Override
        public void onSelectionChanged(final List<FileItem> selected) {
            final int flag = getIntent().getFlags();

            MediaBrowser.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (((flag & 0x58) == 0x58)) {
                        RippleLayout rippleLayout = (RippleLayout) findViewById(R.id.select_media_button);
                        if (selected != null && selected.size() > 0) {
                            // The first item decides the wording. Three selected AlbumItems show
                            // the album string with 3, while any other first item uses the photo
                            // string.
                            if (selected.get(0) instanceof AlbumItem) {
                                progressLabel.setText(getString(R.string.media_browser_selected_album, selected.size()));
                            } else {
                                progressLabel.setText(getString(R.string.media_browser_selected_photo, selected.size()));
                            }
                        } else {
                            progressLabel.setText(R.string.media_browser_selected_none);
                        }

                        // The animator runs only on a real visibility change: showing from GONE
                        // when items exist and hiding from VISIBLE when none remain.
                        if (selected.size() > 0) {
                            if (rippleLayout.getVisibility() == View.GONE) {
                                // Hidden -> Visible
                                ButtonAnimator.show(getApplicationContext(), rippleLayout);
                            }
                        } else {
                            if (rippleLayout.getVisibility() == View.VISIBLE) {
                                // Visible -> Hidden
                                ButtonAnimator.hide(getApplicationContext(), rippleLayout);
                            }
                        }

                    }
                }
            });
        }
    };

    /**
     * A null value means no selection session exists. The selector is created on the first long
     * press and set back to null by back navigation and by a finished transfer.
     */
    private MediaSelector mediaSelector;


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setLockResultCode(-1);
    }

    /**
     * Holds the most recently shown error dialog so the next call can cancel it before showing
     * another.
     */
    MaterialDialog errorDialog = null;

    private void showError(final String msg) {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.cancel();
        }
        // No dialog is built once the activity is finishing. The dialog is created on the UI
        // thread and is not cancelable, so only its button closes it.
        if (!this.isFinishing()) {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    errorDialog = NoticeDialog2.showMessage(MediaBrowser.this, msg, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    });
                    errorDialog.setCancelable(false);
                    errorDialog.show();
                }
            });
        }
    }

    /**
     * A single loading dialog is created lazily and then reused for every transfer. Any exception
     * raised while creating or showing it is logged and swallowed.
     */
    public void showProgress() {
        try {
            if (!this.isFinishing()) {
                if (progressDialog == null) {
                    progressDialog = LoadingDialog.createDialog(this, "", false, "");
                    progressDialog.show();
                } else {
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
            SecurityLog.error(e.getMessage());
        }
    }

    /**
     * The dialog is dismissed only when it is currently showing, and it is kept for reuse rather
     * than discarded.
     */
    public void hideProgress() {
        try {
            if (!this.isFinishing() && progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            SecurityLog.error(e.getMessage());
        }
    }
}
