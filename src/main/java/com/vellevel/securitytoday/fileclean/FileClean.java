/*
 * Runs a file-clean screen. A FileCleanScanner presenter delivers found items through showItems
 * into one list shared with a RecyclerView, while a timed animation fills the progress bar until
 * onScanFinished completes it. The user checks items and presses the clean button. That either
 * sends checked AppCacheItems to an accessibility service or runs CleanTask on a worker thread,
 * which waits on the presenter's futures. The result screen FileCleanResult is opened either by
 * CleanTask or by a Measurement event from the main-thread bus, and this screen then finishes;
 * each view callback does its UI work inside runOnUiThread.
 */
package com.vellevel.securitytoday.fileclean;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.Accessibility;
import com.vellevel.securitytoday.base.activity.PresenterHost;
import com.vellevel.securitytoday.base.adapter.CardAdapter;
import com.vellevel.securitytoday.base.event.MainThreadBus;
import com.vellevel.securitytoday.base.event.Measurement;
import com.vellevel.securitytoday.base.item.BaseItem;
import com.vellevel.securitytoday.base.item.DrawableItem;
import com.vellevel.securitytoday.base.item.HeaderItem;
import com.vellevel.securitytoday.base.item.ListItem;
import com.vellevel.securitytoday.base.item.ToggleItem;
import com.vellevel.securitytoday.base.view.ViewCallback;
import com.vellevel.securitytoday.fileclean.model.FileCleaner;
import com.vellevel.securitytoday.fileclean.model.FileCleanScanner;
import com.vellevel.securitytoday.fileclean.view.FileCleanView;
import com.vellevel.securitytoday.memorybooster.cleaner2.CleanableItem;
import com.vellevel.securitytoday.memorybooster.item.AppCacheItem;
import com.vellevel.securitytoday.service.STAccessibilityService;
import com.vellevel.securitytoday.ui.util.NoticeDialog2;
import com.vellevel.securitytoday.ui.widget.RippleLayout;
import com.vellevel.securitytoday.ui.widget.StickyHeaderRecyclerView;
import com.vellevel.securitytoday.util.AccessibilityHelper;
import com.vellevel.securitytoday.util.ButtonAnimator;
import com.vellevel.securitytoday.util.FontLoader;
import com.vellevel.securitytoday.util.SecurityLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class FileClean extends PresenterHost implements FileCleanView {

    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.recyclerview) StickyHeaderRecyclerView recyclerView;
    @Bind(R.id.sticky_header) View stickyHeader;
    @Bind(R.id.clean_button) RippleLayout cleanButton;
    @Bind(R.id.header) View header;
    @Bind(R.id.progress) ProgressBar progressBar;
    @Bind(R.id.progress_label) TextView progressLabel;

    /**
     * Single list handed to the adapter by setItems, so adapter and screen see the same instance;
     * showItems appends to it, the clean button, onResume and updateSelectedSize read it, and
     * CleanTask clears it at the end.
     */
    ArrayList<com.e.a.a_2.b_2> items = new ArrayList<>();
    private CardAdapter adapter;
    private FileCleaner presenter;

    /**
     * Set only when the clean dialog sends the user to the Accessibility screen; onResume consumes
     * it on return.
     */
    private boolean waitingForAccessibility = false;
    /**
     * Created on the main thread inside setupRecyclerView; onScanFinished dereferences it.
     */
    private ProgressCounter progressCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_clean_layout);
        // Binding must come before every use of the @Bind fields, starting with
        // setSupportActionBar(toolbar) just below.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        setTitle(R.string.file_clean_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.scrollToTop();
                // Nothing happens on an empty list. From Android M with at least one checked
                // AppCacheItem, the accessibility service is used or offered; in every other case,
                // including older platforms or no checked AppCacheItem, the thread-based CleanTask
                // runs.
                if (items != null && items.size() > 0) {
                    final ArrayList<AppCacheItem> selectedItems = new ArrayList<>();
                    for (com.e.a.a_2.b_2 item : items) {
                        if (item != null && item instanceof AppCacheItem) {
                            if (((AppCacheItem) item).isChecked()) {
                                selectedItems.add(((AppCacheItem) item));
                            }
                        }
                    }
                    if (selectedItems != null && selectedItems.size() > 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (AccessibilityHelper.isAccessibilityEnabled(getApplicationContext())) {
                                startCleanService(selectedItems);
                            } else {
                                // Offer the accessibility-based clean, or fall back to the normal one
                                NoticeDialog2.showTwoButtonsDefault(FileClean.this,
                                        getString(R.string.file_clean_power_file_clean_alert),
                                        R.string.file_clean_power_file_clean, new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction which) {
                                                // Accessibility is checked again because it may have
                                                // been switched on while the dialog was open; if it
                                                // is still off, the Accessibility screen opens and
                                                // onResume starts the service on return.
                                                if (AccessibilityHelper.isAccessibilityEnabled(getApplicationContext())) {
                                                    startCleanService(selectedItems);
                                                } else {
                                                    Intent intent = new Intent(getApplicationContext(), Accessibility.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intent);
                                                    waitingForAccessibility = true;
                                                }
                                            }
                                        }, R.string.file_clean_nomal_file_clean, new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction which) {
                                                // The normal option skips the service and deletes
                                                // through CleanTask.
                                                startCleanTask();
                                            }
                                        }).show();
                            }
                        } else {
                            startCleanTask();
                        }
                    } else {
                        startCleanTask();
                    }
                }
            }
        });

        // From Lollipop the status bar colour is set, which needs
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.sunny_01));
        }

        // The view is attached before start2 is called; onDestroy calls stop to pair with this
        // start.
        presenter = new FileCleanScanner();
        presenter.attachView((ViewCallback) this);
        presenter.start2(getApplicationContext());

        setupRecyclerView(savedInstanceState);
        // Registering on the bus lets onFileCleanEvent receive Measurement events; onDestroy
        // unregisters.
        MainThreadBus.getInstance().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the accessibility settings screen
        if (waitingForAccessibility) {
            // This passes only the checked AppCacheItems in the list. The flag is cleared even
            // when accessibility is still off, so a later resume does nothing.
            if (AccessibilityHelper.isAccessibilityEnabled(getApplicationContext())) {
                final ArrayList<AppCacheItem> allItems = new ArrayList<>();
                for (com.e.a.a_2.b_2 item : items) {
                    if (item != null && item instanceof AppCacheItem && ((AppCacheItem) item).isChecked()) {
                        allItems.add(((AppCacheItem) item));
                    }
                }
                startCleanService(allItems);
            }
            waitingForAccessibility = false;
        }
    }

    /**
     * Hands the checked AppCacheItems to STAccessibilityService as an intent extra, with 3 under
     * extra_action, then hides the clean button; the list and adapter are left as they are.
     */
    private void startCleanService(final ArrayList<AppCacheItem> selectedItems) {
        Intent service = new Intent(this, STAccessibilityService.class);
        service.putExtra("extra_to_clean_app_list", selectedItems);
        service.putExtra("extra_action", 3);
        startService(service);
        ButtonAnimator.hide(getApplicationContext(), cleanButton);
    }

    /**
     * Holds the latest worker; each startCleanTask replaces the reference with a new thread.
     */
    private Thread cleanThread;
    /**
     * CleanTask runs on its own thread because it blocks on each Future.get.
     */
    private void startCleanTask() {
        cleanThread = new Thread(new CleanTask());
        cleanThread.start();
        ButtonAnimator.hide(getApplicationContext(), cleanButton);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so a destroyed screen receives no more Measurement
        // events.
        MainThreadBus.getInstance().unregister(this);
        if (presenter != null) presenter.stop();
    }

    @Subscribe
    public void onFileCleanEvent(@NonNull Measurement measurement) {
        // Only a count of 2 acts: the event's weight becomes the cleaned size shown by
        // FileCleanResult, and this screen finishes; every other count is ignored.
        switch (measurement.getCount()) {
            case 2:
                Intent result = new Intent(FileClean.this, FileCleanResult.class);
                result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                result.putExtra("extra_cleaned_file_size", measurement.getWeight());
                startActivity(result);
                finishScreen();
                break;
            default:
                break;
        }
    }

    private void finishScreen() {
        this.finish();
    }

    private void setupRecyclerView(Bundle savedInstanceState) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(false);
        recyclerView.setHeader(header);
        // measure(0, 0) passes an unspecified MeasureSpec, so the measured height is the header's
        // own wanted height, which becomes the sticky height.
        stickyHeader.measure(0, 0);
        recyclerView.setStickyHeight(stickyHeader.getMeasuredHeight());
        // No item animator during scanning; CleanTask installs one only for the final removal of
        // all rows.
        recyclerView.setItemAnimator(null);
        adapter = new CardAdapter(getApplicationContext());
        adapter.setAnimationType(1);
        adapter.setHeaderLayoutRes(R.layout.file_clean_header);
        adapter.setHeaderHidden(true);
        adapter.setHeaderVisibility(0);
        adapter.setCheckListener(new CardAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(com.e.a.a_2.b_2 item, boolean isChecked) {
                // A checked header toggles every item of its category
                if (item.a == 1000 && item instanceof HeaderItem) {
                    // The header's footer string links it to its items; a null footer leaves every
                    // item unchanged.
                    String type = ((HeaderItem) item).getFooter();
                    if (type != null) {
                        // Walks the whole list and sets the checked state of each DrawableItem,
                        // ListItem or ToggleItem whose footer equals the header's; other item
                        // types are skipped.
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i) instanceof DrawableItem) {
                                if (type.equals(((DrawableItem) items.get(i)).getFooter())) {
                                    ((DrawableItem) items.get(i)).setChecked(isChecked);
                                }
                            } else if (items.get(i) instanceof ListItem) {
                                if (type.equals(((ListItem) items.get(i)).getFooter())) {
                                    ((ListItem) items.get(i)).setChecked(isChecked);
                                }
                            } else if (items.get(i) instanceof ToggleItem) {
                                if (type.equals(((ToggleItem) items.get(i)).getFooter())) {
                                    ((ToggleItem) items.get(i)).setChecked(isChecked);
                                }
                            }
                        }
                    }
                }
                // new Handler() binds the calling thread's looper, so the full refresh and the
                // size recount run after this callback returns, for header and single-item changes
                // alike.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        updateSelectedSize();
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);

        // setupRecyclerView is called from onCreate on the main thread, so runOnUiThread runs this
        // at once and progressCounter exists before the method returns. The label is disabled, so
        // only the bar moves until the scan finishes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressCounter = new ProgressCounter();
                progressCounter.resetProgress();
                progressCounter.setLabelEnabled(false);
                progressCounter.animateProgress(99, 500);
            }
        });
    }

    @Override
    public void showItems(final List<com.e.a.a_2.b_2> items) {
        // startIndex is the list length before appending: with 5 items shown and 3 new ones,
        // startIndex is 5 and range 3, and position 5 is notified with the count 3 as its payload.
        final int startIndex = this.items != null ? this.items.size() : 0;
        final int range = items.size();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The append and the adapter update happen together on the main thread.
                FileClean.this.items.addAll(items);
                adapter.setItems(FileClean.this.items);
                adapter.notifyItemChanged(startIndex, Integer.valueOf(range));
            }
        });
    }

    @Override
    public void onItemCleaned(final com.e.a.a_2.b_2 deletedItem) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Matches by equals, so a new HeaderItem can stand in for a listed one; its title,
                // checked state and size are copied into the listed instance and only that row is
                // refreshed. Matching entries that are not headers are left untouched.
                for (int i = 0; i < items.size(); i++) {
                    if (!items.get(i).equals(deletedItem)) continue;

                    if (deletedItem instanceof HeaderItem) {
                        HeaderItem oldHeader = (HeaderItem) items.get(i);
                        oldHeader.setTitle(((HeaderItem) deletedItem).getTitle());
                        oldHeader.setChecked(((HeaderItem) deletedItem).isChecked());
                        oldHeader.setSize(((HeaderItem) deletedItem).getSize());
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        });
    }

    @Override
    public void showError(final int progress, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // progress is only logged; msg is appended to the scanning text in the label.
                SecurityLog.debug("progress : "+progress+", msg : "+ msg);
                progressLabel.setText(getString(R.string.scanning_file) + msg);
            }
        });
    }

    @Override
    public void onScanFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set the listener before animateProgress below. The listener is read in that
                // thread's loop ends, so it fires once the bar reaches 100.
                progressCounter.setListener(new ScanCompleteListener() {
                    @Override
                    public void onComplete() {
                        // onComplete is called on the animation thread, so the UI changes are
                        // posted to the main looper; this extra thread only schedules those posts.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new Handler(getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setProgress(100);
                                        progressLabel.setText(getString(R.string.file_clean_complete_scan));

                                        if (cleanButton.getVisibility() == View.GONE) {
                                            ButtonAnimator.show(getApplicationContext(), cleanButton);
                                        }
                                    }
                                });
                                // Two nested 1000 ms delays put the selected-size recount about
                                // two seconds after completion, replacing the completion text in
                                // the label.
                                new Handler(getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This Handler is created while running on the main
                                        // thread, so it also posts to the main looper.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateSelectedSize();
                                            }
                                        }, 1000);
                                    }
                                }, 1000);
                            }
                        }).start();
                    }
                });
                // Continues from wherever the slow run had reached: from 40, it steps 40 to 100 at
                // 5 ms each, 61 steps or about 0.3 s. The slow run's thread is interrupted first.
                progressCounter.animateProgress(100, 5);
            }
        });
    }

    @Override
    public void showResult(final String spaceString, final String spaceUnitString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The size and unit views are looked up on every call, not bound; the size text
                // gets the Roboto Light font loaded from assets.
                TextView spaceTextView = (TextView) findViewById(R.id.available_size);
                TextView spaceUnitTextView = (TextView) findViewById(R.id.unit);
                spaceTextView.setText(spaceString);
                spaceTextView.setTypeface(FontLoader.loadTypeface(getApplicationContext(), "fonts/Roboto-Light.ttf"));
                spaceUnitTextView.setText(spaceUnitString);
            }
        });
    }

    public void updateSelectedSize() {
        // Copies the list on the calling thread, so the background sum walks its own copy while
        // items may still change.
        final ArrayList<com.e.a.a_2.b_2> snapshot = new ArrayList<>(items);
        new Thread(new Runnable() {
            @Override
            public void run() {
                double selectedSize = 0;
                for (int i = 0; i < snapshot.size(); i++) {
                    if (snapshot.get(i) instanceof BaseItem) {
                        // Counts only entries that are checked BaseItems and are also
                        // CleanableItems.
                        if (((BaseItem) snapshot.get(i)).isChecked() && snapshot.get(i) instanceof CleanableItem) {
                            selectedSize += ((CleanableItem) snapshot.get(i)).getSize();
                        }
                    }
                }
                // The double is truncated: checked sizes 1000.6 and 500.6 sum to 1501.2 and are
                // shown as 1501 bytes in short file-size form.
                final long selectedSizeLong = (long) selectedSize;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressLabel.setText(getString(R.string.selected_clean_file, Formatter.formatShortFileSize(getApplicationContext(), selectedSizeLong)));
                    }
                });
            }
        }).start();

    }

    /**
     * Drives progressBar from a background thread one step at a time and remembers the last value
     * in progress, so the next animation continues from there. At most one animation thread is
     * kept, and a new request interrupts the old one.
     */
    private class ProgressCounter {
        private int progress = 0;
        /**
         * Read once, after the loop has reached its target.
         */
        private ScanCompleteListener listener;
        /**
         * When true, each step also posts the current value to progressLabel.
         */
        private boolean labelEnabled = false;

        private Thread animThread = null;
        public ProgressCounter() {

        }

        public void resetProgress() {
            progress = 0;
            setProgress(progress);
        }

        public void setListener(ScanCompleteListener listener) {
            this.listener = listener;
        }

        public void setLabelEnabled(boolean labelEnabled) {
            this.labelEnabled = labelEnabled;
        }

        public void setProgress(int progress) {
            progressBar.setProgress(progress);
        }

        // Steps the bar from the current value to finishProgress, one point per sleepTime ms
        public void animateProgress(final int finishProgress, final long sleepTime) {
            // Without a bar there is no animation and no listener call.
            if (progressBar != null) {

                if (animThread != null && animThread.isAlive()) {
                    animThread.interrupt();
                    animThread = null;
                }

                // The listener runs after the loop ends, so a thread interrupted by a later
                // animateProgress call does not fire it. The loops include the
                // start value, so going from 0 to 99 at 500 ms takes 100 steps, about 50 seconds.
                animThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The direction comes from comparing the remembered value with the
                            // target. When they are equal the upward loop runs once: 100 to 100
                            // sets the bar once, sleeps, then calls the listener.
                            if (progress > finishProgress) {
                                for (int i = progress; i >= finishProgress; i--) {
                                    progressBar.setProgress(i);
                                    progress = i;
                                    new Handler(getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The post reads the progress field when it runs, not
                                            // the loop's i, so the label can show a later step.
                                            if (labelEnabled) progressLabel.setText(String.valueOf(progress));
                                        }
                                    });
                                    Thread.sleep(sleepTime);
                                }
                            } else {
                                for (int i = progress; i <= finishProgress; i++) {
                                    progressBar.setProgress(i);
                                    progress = i;
                                    new Handler(getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (labelEnabled) progressLabel.setText(String.valueOf(progress));
                                        }
                                    });
                                    Thread.sleep(sleepTime);
                                }
                            }
                            if (listener != null) {
                                listener.onComplete();
                            }
                        } catch (InterruptedException e) {
                            // An interrupt during sleep leaves progress at the last step reached,
                            // and the next animateProgress starts from that value.
                            e.printStackTrace();
                            return;
                        }
                    }
                });
                animThread.start();
            }
        }
    }

    /**
     * Called on the animation thread, not the main thread, once an uninterrupted animateProgress
     * reaches its target.
     */
    public interface ScanCompleteListener {
        void onComplete();
    }
    @Override
    public void showProgress(final int progress) {
        SecurityLog.debug("onFinishedPowerClean - " + progress);
        startCleanTask();
    }

    private class CleanTask implements Runnable {
        @Override
        public void run() {
            // Does nothing on an empty list or when startTasks returns null.
            if (items != null && items.size() > 0) {
                List<Future<Double>> results = presenter.startTasks(FileClean.this.getApplicationContext(), items);
                if (results != null) {
                    double totalDeletedSize = 0;
                    for (int i = 0; i < results.size(); i++) {
                        try {
                            // get blocks until that task ends, and its double is added to the
                            // total. A task that throws or is interrupted only prints a stack
                            // trace and adds nothing, and the loop moves on.
                            totalDeletedSize += results.get(i).get();
                            final int finalI = i;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the index before this result was counted: with 4 items
                                    // the posts show 0, 25, 50 and 75. items.size() is read when
                                    // the post runs.
                                    int progress = (int) Math.floor((double) finalI / items.size() * 100);
                                    progressBar.setProgress(progress);
                                    progressLabel.setText(progress + "% " + getString(R.string.file_clean_progress_text_complete));
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }

                    // Skipped once the screen is finishing, so no removal animation and no result
                    // screen follow.
                    if (!isFinishing()) {
                        // Posted after every progress update, so those run while items still holds
                        // its entries. The removal notice then animates all rows out with the 500
                        // ms remove duration.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                c.a.a.a.e_2 itemAnimator = new c.a.a.a.e_2();
                                itemAnimator.setRemoveDuration(500L);
                                recyclerView.setItemAnimator(itemAnimator);
                                int itemCount = items.size();
                                items.clear();
                                adapter.notifyItemRangeRemoved(0, itemCount);
                            }
                        });

                        final double finishedSize = totalDeletedSize;
                        // The 700 ms delay lets the 500 ms removal animation play before
                        // FileCleanResult opens with the summed size and this screen finishes.
                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent result = new Intent(FileClean.this, FileCleanResult.class);
                                result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                result.putExtra("extra_cleaned_file_size", finishedSize);
                                startActivity(result);

                                finish();
                            }
                        }, 700);
                    }
                }
            }
        }
    }
}
