/*
 * Drives a one-button cleaning screen. A click empties the collected items, winds the ring down to
 * zero, and after one second calls the model's stopTasks and starts a thread that counts the
 * display up to 100. The model hands in item groups through showItems and ends with
 * onScanFinished, which speeds the count up. Then, 1.5 s later, it either starts the size thread
 * directly or, on Android M and above with accessibility enabled and app caches present, registers
 * on the main-thread bus and hands those caches to the accessibility service. The slot that comes
 * back then starts the same size thread, which reports the summed size to the host.
 */
package com.vellevel.securitytoday.fileclean.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vellevel.securitytoday.MainActivity;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.event.MainThreadBus;
import com.vellevel.securitytoday.base.event.Slot;
import com.vellevel.securitytoday.base.ui.StatusSummary;
import com.vellevel.securitytoday.base.ui.fragment.SummaryFragment;
import com.vellevel.securitytoday.fileclean.model.FileCleaner;
import com.vellevel.securitytoday.fileclean.model.FileCleanScanner;
import com.vellevel.securitytoday.fileclean.view.FileCleanView;
import com.vellevel.securitytoday.memorybooster.item.AppCacheItem;
import com.vellevel.securitytoday.presenter.StorageStatus;
import com.vellevel.securitytoday.service.STAccessibilityService;
import com.vellevel.securitytoday.ui.widget.SpreadCircle;
import com.vellevel.securitytoday.util.AccessibilityHelper;
import com.vellevel.securitytoday.util.ButtonAnimator;
import com.vellevel.securitytoday.util.FontLoader;
import com.vellevel.securitytoday.util.SecurityLog;
import com.vellevel.securitytoday.util.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class FileCleanFragment extends SummaryFragment<StorageStatus> implements View.OnClickListener,
        FileCleanView {
    @Bind(R.id.main_button_panel)
    View mainButtonPanel;
    @Bind(R.id.main_button)
    ImageButton mainButton;
    @Bind(R.id.circle_progress)
    CircleProgressView circleProgress;
    @Bind(R.id.progress_text)
    TextView progressText;
    @Bind(R.id.progress_text_unit)
    TextView progressTextUnit;
    @Bind(R.id.progress_status)
    TextView progressStatus;
    @Bind(R.id.progress_text_panel)
    View progressTextPanel;
    @Bind(R.id.main_button_ring)
    SpreadCircle mainButtonRing;

    /**
     * Host listener told when cleaning starts and when the total size is known; every use checks
     * it for null, so without one the screen runs but reports nothing.
     */
    private MainActivity.ResultListener host;

    /**
     * Built in onCreateView, so onClick, onScanFinished and the size thread depend on the view
     * having been created first.
     */
    private FileCleaner cleanModel;
    private ProgressAnimator progressAnimator;

    /**
     * Accumulates across showItems calls during one run and is cleared on each click, so an
     * earlier run's items are not counted again.
     */
    private List<com.e.a.a_2.b_2> cleanItems;
    /**
     * Holds only the most recently started size thread; an earlier one started in the same run is
     * no longer reachable here for interruption.
     */
    private Thread cleanThread;

    private Context appContext;

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_clean_fragment, null);
        // Must run before the listener and animator calls below, because the bound fields are null
        // until then.
        ButterKnife.bind(this, view);

        mainButton.setOnClickListener(this);
        ButtonAnimator.attach(getContext(), mainButtonPanel);

        cleanModel = new FileCleanScanner();
        cleanModel.attachView(this);
        cleanItems = new ArrayList<>();

        progressAnimator = new ProgressAnimator();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen restores the idle look: full ring, enabled button, hidden
        // counter and status.
        resetViews();
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        appContext = getContext();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before the fragment is attached, when the ring may not be
        // bound yet, so the animation is only touched once added.
        if (isAdded()) {
            if (isVisibleToUser) {
                mainButtonRing.startSpreadAnimation();
            } else {
                mainButtonRing.stopSpreadAnimation();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isAdded()) {
            mainButtonRing.stopSpreadAnimation();
        }
    }

    private void resetViews() {
        if (isAdded()) {
            // At rest the ring shows 100; a click animates it down to 0 before the count starts
            // back up.
            circleProgress.setValue(100);
            mainButton.setEnabled(true);
            mainButton.setBackgroundResource(R.drawable.fileclean_button_selector);
            progressText.setText(String.valueOf(0));
            progressText.setTypeface(FontLoader.loadTypeface(appContext, "fonts/Roboto-Thin.ttf"));
            progressTextUnit.setTypeface(FontLoader.loadTypeface(appContext, "fonts/Roboto-Thin.ttf"));
            progressStatus.setTypeface(FontLoader.loadTypeface(appContext, "fonts/Roboto-Thin.ttf"));
            progressTextPanel.setVisibility(View.GONE);
            progressStatus.setVisibility(View.GONE);
            mainButtonRing.startSpreadAnimation();
        }
    }

    public void setResultListener(MainActivity.ResultListener host) {
        this.host = host;
    }

    @Override
    protected void render(final StatusSummary.StatusLevel level) {
        super.render(level);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (isAdded()) {
                    mainButtonRing.setColor(getResources().getColor(level.getPointColor()));
                } else {
                    SecurityLog.debug("isAdded :: " + isAdded());
                }
            }
        });
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_button: {
                if (host != null) host.onCleanStarted();
                if (cleanItems != null) cleanItems.clear();
                // The ring drops from 100 to 0 over 1000 ms, matching the 1000 ms delay of the
                // posted step below.
                circleProgress.setValueAnimated(0, 1000);
                mainButton.setBackgroundResource(R.drawable.ic_main_button_empty);
                // Disabling the button keeps a second click from starting another overlapping run
                // until resetViews enables it.
                mainButton.setEnabled(false);
                progressTextPanel.setVisibility(View.VISIBLE);

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override public void run() {
                        cleanModel.stopTasks(appContext);
                        // At 1000 ms per step, the 101 values from 0 to 100 would take about 100
                        // s; onScanFinished cuts the delay to 10 ms, so the remaining steps finish
                        // within about a second.
                        progressAnimator.animate(1000);
                    }
                }, 1000);
                break;
            }
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // An interrupt makes a size thread blocked on a future leave through its
        // InterruptedException branch without calling the host.
        if (cleanThread != null && !cleanThread.isInterrupted()) cleanThread.interrupt();
        try {
            MainThreadBus.getInstance().unregister(this);
        } catch (Exception e) {
            // Not registered, or already unregistered after a delivered slot.
            SecurityLog.debug("unregister :: " + e.getMessage());
        }
    }

    // Each scan thread hands in its group here, often at the same moment: the lock keeps one
    // group's append from overwriting another's.
    @Override public synchronized void showItems(List<com.e.a.a_2.b_2> cleanItems) {
        this.cleanItems.addAll(cleanItems);
    }

    @Override public void onItemCleaned(com.e.a.a_2.b_2 cleanItem) {

    }

    @Override public void showError(int errorCode, String message) {

    }

    @Override public void onScanFinished() {
        // The delay change is posted to the main thread; the counting thread reads the field on
        // its next step.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                progressAnimator.setDelay(10);
            }
        });
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Below API 23, or with accessibility off, sizes are computed directly;
                    // otherwise only AppCacheItem entries go to the accessibility service first.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                            !AccessibilityHelper.isAccessibilityEnabled(appContext)) {

                        startCleanThread();
                    } else {
                        ArrayList<AppCacheItem> appList = new ArrayList<>();
                        for (com.e.a.a_2.b_2 cleanItem : cleanItems) {
                            if (cleanItem != null && cleanItem instanceof AppCacheItem) {
                                appList.add((AppCacheItem) cleanItem);
                            }
                        }
                        // With no app caches among the items there is nothing for the service to
                        // clear, so the size thread starts right away.
                        if (appList != null && appList.size() > 0) {
                            // Registration is posted, so it runs after this runnable finishes on
                            // the main looper, letting onSTAccessibilityEvent receive the
                            // service's report.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        MainThreadBus.getInstance().register(FileCleanFragment.this);
                                    } catch (Exception e) {
                                        SecurityLog.error(e.getMessage());
                                    }
                                }
                            });
                            Intent intent = new Intent(appContext, STAccessibilityService.class);
                            // The list travels to the service as a serializable or parcelable
                            // extra, so every element must be one of those.
                            intent.putExtra("extra_to_clean_app_list", appList);
                            intent.putExtra("extra_action", 3);
                            appContext.startService(intent);
                        } else {
                            startCleanThread();
                        }
                    }
                } catch (Exception e) {
                    // Any failure here is only logged: no size thread starts and the host never
                    // gets onFileCleaned for this run.
                    SecurityLog.error(e.getMessage());
                }

            }
        }, 1500);
    }

    private void startCleanThread() {
        // A new thread is created on each call, so a slot that arrives after a direct start would
        // run a second computation.
        cleanThread = new Thread(new SizeCalculator());
        cleanThread.start();
    }

    @Override public void showResult(String size, String unit) {

    }

    @Override public void showProgress(int progress) {

    }

    /**
     * Computes the total size of the collected items on a worker thread by waiting on the futures
     * that the model's startTasks returns.
     */
    private class SizeCalculator implements Runnable {
        @Override public void run() {
            if (cleanItems != null) {
                double size = 0;
                // Blocks on each future in list order. A failed one adds nothing, and the loop
                // goes on; an interrupt ends the run without a report.
                List<Future<Double>> result = cleanModel.startTasks(appContext, cleanItems);
                // A null result skips the loop, so the host is told a size of 0.
                if (result != null) {
                    for (int i = 0; i < result.size(); i++) {
                        try {
                            size += result.get(i).get();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                            return;
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Failed futures are simply left out; for example results 1.5, a failure and 2.0
                // report 3.5.
                if (host != null) host.onFileCleaned(size);
                // Setting the interrupt flag as the thread ends makes isInterrupted true, so
                // onDestroyView then skips interrupting a finished thread.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Counts the progress display from startIndex up to 100 on its own thread, with the pause
     * between steps adjustable while it runs.
     */
    private class ProgressAnimator {
        private int startIndex = 0;
        private long delay = 0;

        /**
         * Each call starts a new counting thread, and the given delay replaces whatever delay was
         * in force.
         */
        public void animate(final long delay) {
            this.delay = delay;
            new Thread(new Runnable() {
                @Override public void run() {
                    // Each step posts the UI update to the main thread and then sleeps for the
                    // current delay, which is read again on every pass so setDelay applies
                    // mid-count.
                    for (int i = startIndex; i <= 100; i++) {

                        final int value = i;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override public void run() {
                                circleProgress.setValue(value);
                                progressText.setText(String.valueOf(value));
                                // The status text becomes visible with the first posted step.
                                progressStatus.setVisibility(View.VISIBLE);
                            }
                        });
                        try {
                            Thread.sleep(ProgressAnimator.this.delay);
                        } catch (InterruptedException e) {
                            // An interrupt is swallowed, so the loop carries on to 100.
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }

        public void setDelay(long delay) {
            this.delay = delay;
        }
    }

    @com.squareup.otto.Subscribe
    public void onSTAccessibilityEvent(@NonNull Slot slot) {
        // Only a slot with priority 3 and index 2, with a host present, starts the size thread;
        // any other slot still falls through to the unregister at the end, so each registration
        // consumes exactly one slot.
        if (slot.getPriority() == 3) {
            if (slot.getIndex() == 2) {
                if (host != null) {
                    int finish = 0;
                    int start = 0;
                    int fail = 0;
                    int timeout = 0;
                    if (slot != null) {

                        // The unchecked cast throws ClassCastException if the payload is not an
                        // ArrayList, and a null payload would fail in the loop.
                        ArrayList<Task> tasks = (ArrayList<Task>) slot.getPayload();
                        // Progress codes: -1 timeout, 1 started, 2 finished, 3 failed
                        for (final Task task : tasks) {
                            // Progress values outside the four listed codes are counted nowhere.
                            switch (task.getProgress()) {
                                case -1:
                                    timeout++;
                                    break;
                                case 1:
                                    start++;
                                    break;
                                case 2:
                                    finish++;
                                    break;
                                case 3:
                                    fail++;
                                    break;
                            }
                        }
                    }
                    // The counts are only logged; the size thread starts however many tasks failed
                    // or timed out.
                    SecurityLog.debug("finish : " + finish + ", start : " + start + ",fail : " + fail + ", timeout : " + timeout);
                    startCleanThread();
                }
            }
        }
        MainThreadBus.getInstance().unregister(this);
    }
}
