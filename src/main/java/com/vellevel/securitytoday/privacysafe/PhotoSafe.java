/*
 * Shows the photos kept in the safe through a single file browser fragment, and lets the user
 * select items and restore them out of the safe. onCreate binds the views, sets up the toolbar and
 * breadcrumb callback, then opens the top-level path. Later navigation from crumbs, folder taps
 * and back presses goes through navigateTo, which updates the breadcrumb trail and either creates
 * the fragment or points its presenter at the new path. Item taps arrive in ItemClickHandler,
 * which opens folders, launches the media viewer, or feeds a MediaSelector whose listener updates
 * the progress label and shows or hides the restore button. Pressing that button runs a
 * FileMoveTask over a copy of the selection; the task's listener drives the progress bar and label
 * and reloads the listing when it ends.
 */
package com.vellevel.securitytoday.privacysafe;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.vellevel.securitytoday.util.PreferenceHelper;
import com.vellevel.securitytoday.util.SecurityLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class PhotoSafe extends FileBrowserActivity implements View.OnClickListener {

    /**
     * Read by hasPendingOperation. Any value other than NONE makes item taps in ItemClickHandler
     * open folders or return the tapped file's media URI, instead of selecting or viewing.
     */
    private PendingOperation operationMode = PendingOperation.NONE;

    @Bind(R.id.progress)
    ProgressBar progressBar;

    @Bind(R.id.progress_label)
    TextView progressLabel;

    /**
     * Holds the last dialog built by showError, so that one still showing can be cancelled before
     * the next is shown.
     */
    MaterialDialog errorDialog = null;

    /**
     * Restore task started by the last press of the restore button; each new press replaces it.
     */
    private FileMoveTask transferTask = null;

    /**
     * Created on the first selecting tap in ItemClickHandler, and set back to null by a back press
     * or a finished restore. Null means no selection is in progress, which is what onBackPressed
     * and onClick test.
     */
    private MediaSelector selectionManager;

	/**
	 * Set in onCreate, so it is null until that runs; used for preferences, animations, the
	 * selector and intents.
	 */
	private Context appContext;

	public PhotoSafe(){
		super(PhotoSafe.class);
	}

    /**
     * Receives the selector's current item list and mirrors it in the bottom bar: a count in the
     * label, and the restore button shown or hidden.
     */
    private MediaSelector.SelectionListener selectionListener = new MediaSelector.SelectionListener() {
        @Override
        public void onSelectionChanged(final List<FileItem> items) {
            // The work touches views, so it goes through runOnUiThread, which runs it at once when
            // already on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final View restoreButton = findViewById(R.id.restore_photo_button);

                    if (items != null && items.size() > 0) {
                        // The album string is picked from the first item alone, so a mixed list is
                        // counted under the type of its first element.
                        if (items.get(0) instanceof AlbumItem)
                            progressLabel.setText(getString(R.string.photo_safe_selected_album, items.size()));
                        else {
                            progressLabel.setText(getString(R.string.photo_safe_selected_photo, items.size()));
                        }
                    } else {
                        progressLabel.setText(R.string.photo_safe_selected_none);
                    }

                    // The button is animated in only from GONE and out only from VISIBLE, so
                    // repeated callbacks with the same emptiness don't restart the animation.
                    if (items.size() > 0) {
                        if (restoreButton.getVisibility() == View.GONE) {
                            ButtonAnimator.show(getApplicationContext(), restoreButton);
                        }
                    } else {
                        if (restoreButton.getVisibility() == View.VISIBLE) {
                            ButtonAnimator.hide(getApplicationContext(), restoreButton);
                        }
                    }
                }
            });
        }
    };

    /**
     * Does nothing unless firstShow is true. It then wires the add button to open MediaBrowser
     * under the lock, shows it, and plays a 1000 ms pop-up bounce; clearing any running animation
     * first makes the bounce start from its beginning.
     */
    private void showAddButton(boolean firstShow) {
        if (firstShow) {
            FloatingActionButton addBtn = (FloatingActionButton) findViewById(R.id.btn_add_photo);
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PhotoSafe.this, MediaBrowser.class);
                    intent.addFlags(88);
                    startWithLock(intent, 1);
                }
            });
            addBtn.show();
            addBtn.clearAnimation();
            Animation bounce = AnimationUtils.loadAnimation(appContext, R.anim.pop_up_and_bounce);
            bounce.setDuration(1000);
            addBtn.startAnimation(bounce);
        }
    }

    /**
     * Prompt currently on screen; reset to null as soon as it starts hiding.
     */
    private MaterialTapTargetPrompt tapTarget;

    /**
     * Points a prompt at the add button. Only when its hide has completed is photo_safe_is_first
     * stored as false, so if the prompt never finishes hiding it appears again on the next launch.
     */
    private void showFirstRunPrompt() {
        tapTarget = new MaterialTapTargetPrompt.Builder(this)
                .setTarget(findViewById(R.id.btn_add_photo))
                .setPrimaryText(R.string.photo_safe_prompt_add_photo_title)
                .setSecondaryText(R.string.photo_safe_prompt_add_photo_desc)
                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                    @Override
                    public void onHidePrompt(MotionEvent e, boolean isCanceled) {
                        tapTarget = null;
                    }

                    @Override
                    public void onHidePromptComplete() {
                        PreferenceHelper.putBoolean(getApplicationContext(), "photo_safe_is_first", false);
                    }
                })
                .create();
        tapTarget.show();
    }

    /**
     * Trail shown above the listing. navigateTo keeps its active crumb in step with the fragment's
     * path, and onBackPressed reads it to step back.
     */
    private BreadCrumbLayout breadCrumbs;
    private Toolbar toolbar;
    private CharSequence savedTitle;

    /**
     * Order matters: ButterKnife must bind progressBar and progressLabel before resetProgress uses
     * them, and breadCrumbs must be found before openPath navigates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();

        setContentView(R.layout.photo_safe_layout);
        ButterKnife.bind(this);

        resetProgress();

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setSubtitleTextAppearance(this, R.style.ToolbarSubtitleStyle);
		toolbar.setTitle(R.string.photo_safe_toolbar_title);

		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The status bar colour can only be set from API 21, where the window must also draw
        // system bar backgrounds for the colour to show.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.sunny_01));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        breadCrumbs = (BreadCrumbLayout) findViewById(R.id.breadCrumbs);
        breadCrumbs.setCallback(new BreadCrumbLayout.BreadCrumbCallback() {
            @Override
            public void onCrumbClick(BreadCrumb crumb, int navTo) {
                // A navTo of -1 is handled exactly like the back key.
                if (navTo == -1) {
                    PhotoSafe.this.onBackPressed();
                } else {
                    String activePath = null;
                    // An active index of -1 means no crumb is active, which leaves activePath null
                    // and forces navigation rather than a reload.
                    if (breadCrumbs.getActiveIndex() > -1) {
                        activePath = breadCrumbs.getCrumb(breadCrumbs.getActiveIndex()).getPath();
                    }
                    // Clicking the crumb that is already active reloads the current listing in
                    // place. Any other crumb navigates, and the whole trail is rebuilt only when
                    // that crumb has no path.
                    if (crumb.getPath() != null && activePath != null &&
                            crumb.getPath().equals(activePath)) {
                        FileBrowserFragment frag = (FileBrowserFragment) getFragmentManager()
                                .findFragmentById(R.id.content_frame);
                        frag.reload(true);
                    } else {
                        navigateTo(crumb, crumb.getPath() == null, true);
                    }
                }
            }
        });

        // A fresh start opens the top level. After recreation no path is opened, and only a
        // non-null saved title is reapplied, and only when no operation is pending.
        if (savedInstanceState == null) {
            openPath(null);
        } else {
            if (!hasPendingOperation()) {
                if (savedTitle != null) {
                    getSupportActionBar().setTitle(savedTitle);
                }
            }
        }

        showAddButton(true);
        // The default of true makes the prompt appear on first launch until onHidePromptComplete
        // stores false.
        if (PreferenceHelper.getBoolean2(getApplicationContext(), "photo_safe_is_first", true)) {
            showFirstRunPrompt();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns the bottom bar to idle: full bar, the none-selected label, and an emptied selection
     * if a selector exists. It is called from onCreate and after every finished or failed restore,
     * and it registers this activity as the restore button's click listener each time.
     */
    private void resetProgress() {
        ((RippleLayout) findViewById(R.id.restore_photo_button)).setOnClickListener(this);
        progressBar.setProgress(100);
        progressLabel.setText(R.string.photo_safe_selected_none);

        if (selectionManager != null) {
            selectionManager.clear();
        }
    }

    /**
     * Returns without doing anything unless external-storage write permission is granted, so no
     * listing appears until then. A null path means the top level: the safe images directory in
     * explorer mode, otherwise the OVERVIEW path. That path also becomes the breadcrumb top, and
     * the trail is rebuilt from scratch. A non-null path, such as a tapped folder, is appended to
     * the existing trail instead.
     */
    public void openPath(String pathToOpen) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        boolean toplevel = pathToOpen == null;

        if (toplevel) {
            if (isExplorerMode(this, false)) {
                pathToOpen = CommonUtils.getSafeImagesDirectory(appContext);
            } else {
                pathToOpen = "OVERVIEW";
            }
            breadCrumbs.setTopPath(pathToOpen);
        }

        navigateTo(new BreadCrumb(this, pathToOpen), toplevel, true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private String currentPath;

    /**
     * With finish set, the trail is rebuilt from crumb's path; otherwise addHistory appends crumb.
     * Back navigation passes false for both, so the trail is left as it is and only the active
     * crumb moves.
     */
    public void navigateTo(final BreadCrumb crumb, boolean finish, boolean addHistory) {
        if (finish) {
            breadCrumbs.clear();
            String path = crumb.getPath();
            // currentPath changes only on a full rebuild; the viewer receives the presenter's
            // current path as extra_path.
            currentPath = path;
            // Walks up parent directories, adding a crumb for each. It ends when
            // breadCrumbs.hasPath accepts the current path, or when getParent returns null past
            // the filesystem root.
            while (path != null) {
                breadCrumbs.addCrumb(new BreadCrumb(this, path));
                if (breadCrumbs.hasPath(path)) {
                    break;
                }
                path = new File(path).getParent();
            }
            breadCrumbs.commitCrumbs();
        } else if (addHistory) {
	        breadCrumbs.addCrumb(crumb);
        }

        breadCrumbs.setActiveCrumb(crumb, finish);

        final String newPath = crumb.getPath();

        // With no browser fragment yet, one is created for newPath and configured from the stored
        // view preferences. Once it exists, later navigation reuses it by pointing its presenter
        // at the new path.
        FileBrowserFragment prevFragment = currentFragment();
        if (prevFragment == null) {
            FileBrowserFragment f = FileBrowserPresenter.newInstance(newPath);

            f.setBreadCrumbs(breadCrumbs);

            // Keeps any arguments newInstance already set and adds the display options to them,
            // rather than replacing them.
            Bundle args = f.getArguments() != null ? f.getArguments() : new Bundle();

            args.putBoolean("extra_grid_mode", isGridMode(appContext, true));
            args.putBoolean("extra_explorer_mode", isExplorerMode(appContext, false));
            args.putBoolean("extra_safe_mode", true);
            args.putInt("extra_filter_mode", 1);
            args.putInt("extra_grid_column", getGridSize(appContext, true));
            args.putInt("extra_sort_mode", getSortMode(appContext, 3));

            f.setArguments(args);
            // Taps from the fragment's item list reach ItemClickHandler.
            f.setOnItemActionListener(new ItemClickHandler());

			getFragmentManager().beginTransaction()
					.replace(R.id.content_frame, f)
					.commit();
        } else {
            FileBrowserPresenter presenter = prevFragment.getPresenter();
            String oldPath = presenter.getPath();
            // The presenter is left alone when its old path is null or already equals newPath.
            if (oldPath != null && !oldPath.equals(newPath)) {
                presenter.navigateTo(newPath);
            }
        }
    }

    public boolean hasPendingOperation() {
        return operationMode != PendingOperation.NONE;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * Replaced with a fresh bundle on every item tap.
     */
    private Bundle extras;
    /**
     * Read by isBusy. A true value switches item taps to the same open-or-return behaviour as a
     * pending operation.
     */
    private boolean busy;
    private boolean selectMode;

    /**
     * Whatever fragment occupies content_frame, cast to FileBrowserFragment. It is null until the
     * transaction committed in navigateTo has executed.
     */
    private FileBrowserFragment currentFragment() {
        FileBrowserFragment f = (FileBrowserFragment) getFragmentManager()
                .findFragmentById(R.id.content_frame);
        return f;
    }

    public void setSelectMode(boolean select) {
        this.selectMode = select;
    }

    public boolean isBusy() {
        return this.busy;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back is handled in priority order. It first ends an active selection; otherwise it steps the
     * trail back one crumb without adding history; only when the trail can't go back does it leave
     * the activity. The toolbar arrow and a crumb click with navTo -1 also land here.
     */
    @Override
    public void onBackPressed() {
        if (selectionManager != null) {
            selectionManager.clear();
            selectionManager = null;
        } else if (breadCrumbs.canGoBack()) {
            navigateTo(breadCrumbs.getPreviousCrumb(), false, false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Only the restore button is handled, and only while a selector exists that holds at least one
     * item.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.restore_photo_button:
                if (selectionManager != null) {
                    currentFragment().getPresenter().updateBreadCrumb();

                    // The selection is copied, so the task works on a fixed list even after
                    // onFinish clears and drops the selector.
                    final ArrayList<FileItem> items = new ArrayList<>(selectionManager.getSelectedItems());

                    if (items != null && items.size() > 0) {
                        transferTask = new FileMoveTask(this, items, isExplorerMode(appContext, false), 1);
                        transferTask.setListener(new FileMoveTask.FileMoveListener() {
                            @Override
                            public synchronized void onStart() {
                                showProgressDialog();
                            }

                            @Override
                            public synchronized void onProgress(final long done, final long total) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    SecurityLog.debug("Photo safe onProgress :: " + (int) Math.floor(((double) done / (double) total * 100.0d)) + ",(" + done + "/" + total + ")");
                                                    progressBar.setProgress((int) Math
                                                            .floor(((double) done / (double) total * 100.0d)));

                                                    progressLabel.setText(getString(R.string.photo_safe_restoring, done, total));
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }

                            @Override
                            public synchronized void onFinish() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setProgress(100);
                                        progressLabel.setText(R.string.photo_safe_success_restore_safe);

                                        // Dropping the selector here means the next back press
                                        // navigates instead of only ending a selection.
                                        if (selectionManager != null) {
                                            selectionManager.clear();
                                            selectionManager = null;
                                        }
                                    }
                                });

                                new Handler(getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        FileBrowserFragment prevFragment = currentFragment();
                                        // The reload and reset are both skipped if the fragment or
                                        // its presenter is gone by the time the delay ends.
                                        if (prevFragment != null) {
                                            FileBrowserPresenter prevFragmentPresenter = prevFragment.getPresenter();
                                            if (prevFragmentPresenter != null) {
                                                prevFragmentPresenter.loadFiles();
                                                resetProgress();
                                            }
                                        }
                                    }
                                }, 1000);
                                hideProgressDialog();
                            }

                            @Override
                            public void onError(String message) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showError(getString(R.string.unknow_error));

                                        FileBrowserFragment prevFragment = currentFragment();
                                        if (prevFragment != null && prevFragment.getPresenter() != null) {
                                            prevFragment.getPresenter().loadFiles();
                                        }
                                        resetProgress();
                                    }
                                });
                                hideProgressDialog();
                            }
                        });
                        transferTask.execute();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cancels a dialog still showing from an earlier error. Then, unless the activity is
     * finishing, it builds a new non-cancelable dialog on the UI thread whose single button only
     * dismisses it. Back presses and outside taps don't close it.
     */
    private void showError(final String msg) {
        if (this.errorDialog != null && this.errorDialog.isShowing()) {
            this.errorDialog.cancel();
        }

        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    errorDialog = NoticeDialog2.showMessage(PhotoSafe.this, msg,
                            new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog,
                                                    @NonNull DialogAction which) {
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
     * Decides what a tap on an item does, in this order. When busy or with an operation pending,
     * folders open and a file ends the activity, returning its media URI. Otherwise a selecting
     * tap starts or extends the selection. A plain tap toggles the item if a selection is active,
     * else opens the folder or launches the viewer.
     */
    private class ItemClickHandler implements MediaAdapter.OnItemActionListener {

        @Override
        public void onItemAction(int position, View v, FileItem item, boolean selecting) {
            setSelectMode(false);

            setExtras(new Bundle());
            // The tapped position is recorded as both the current and the old position.
            getExtras().putInt("com.vellevel.securitytoday.extra_current_item_position", position);
            getExtras().putInt("com.vellevel.securitytoday.extra_old_item_position", position);
            if (isBusy() || hasPendingOperation()) {
                if (item.isFolder()) {
                    openPath(item.getPath());
                } else {
                    File target = new File(item.getPath());

                    Uri uri = CommonUtils.getMediaUri(appContext, target);
                    PhotoSafe.this.setLockResult(RESULT_OK, new Intent()
                            .setData(uri));
                    finish();
                }
            } else {
                if (selecting) {
                    // The selector is created once and then reused; start is called only when it
                    // is not already active, so repeated selecting taps just toggle items.
                    if (selectionManager == null) {
                        selectionManager = new MediaSelector(appContext);
                        selectionManager.setListener(selectionListener);
                    }
                    if (!selectionManager.isActive()) {
                        selectionManager.start();
                    }
                    selectionManager.bindFragment(currentFragment(), false);

                    selectionManager.toggleItem(item);
                } else {
                    if (selectionManager != null && selectionManager.isActive()) {
                        selectionManager.bindFragment(currentFragment(), false);
                        selectionManager.toggleItem(item);
                    } else {
                        if (item.isFolder()) {
                            openPath(item.getPath());
                        } else {
                            // view image
                            final ThumbnailImageView image = (ThumbnailImageView) v.findViewById(R.id.image);

                            // The thumbnail's current size goes to the viewer as extra_width and
                            // extra_height. The shared-element transition name is view_ plus the
                            // position, for example view_4 for position 4.
                            int width = image.getWidth();
                            int height = image.getHeight();

                            final Intent intent = new Intent(appContext, MediaViewerActivity.class) .putExtra("extra_path", currentFragment().getPresenter().getPath()).putExtra("extra_items_ready", true).putExtra("extra_init_current_item_position", position).putExtra("EXTRA_SORT", getSortMode(appContext, 3)) .putExtra("extra_width", width).putExtra("extra_height", height);
                            intent.setFlags(152);

                            String imageTransitionName = "view_" + position;
                            final ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(PhotoSafe.this, image, imageTransitionName);

                            // On API 21 and up, when the status bar background view exists, the
                            // start is deferred through that view's message queue. The return
                            // stops the direct start below from also running. Without that view,
                            // or below API 21, the viewer starts immediately.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                View status_bar = getWindow().getDecorView().findViewById(android.R.id.statusBarBackground);
                                if (status_bar != null) {
                                    status_bar.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            startWithLock(intent, 2000, options.toBundle());
                                        }
                                    });
                                    return;
                                }
                            }
                            startWithLock(intent, 2000, options.toBundle());
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the loading dialog once and reuses it on later calls, and skips all of this while
     * the activity is finishing. Any exception from creating or showing the dialog is logged and
     * not passed on to the task listener.
     */
    public void showProgressDialog() {
        try {
            if (!isFinishing()) {
                if ( progressDialog == null ) {
                    progressDialog = LoadingDialog.createDialog(this, "", false, "");
                    progressDialog.show();
                } else {
                    progressDialog.show();
                }
            }
        } catch ( Exception e ) {
            SecurityLog.error(e.getMessage());
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, and does nothing once the activity is
     * finishing. Errors are logged the same way as in showProgressDialog.
     */
    public void hideProgressDialog() {
        try {
            if ( !isFinishing() && progressDialog != null && progressDialog.isShowing() ) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            SecurityLog.error(e.getMessage());
        }
    }

    /**
     * Null until the first restore starts, then kept for reuse.
     */
    private Dialog progressDialog;

    /**
     * NONE is the idle value; hasPendingOperation treats every other constant alike.
     */
    public enum PendingOperation {
        NONE,
        COPY,
        MOVE,
        CHOOSE
    }
}
