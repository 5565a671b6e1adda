/*
 * Shows a round progress gauge and a button that, when pressed, collects cleanable processes with
 * their memory figures, hands them to MemoryCleaner and reports the summed bytes to a listener.
 * onClick empties the gauge, disables the button, sets scanning and starts scanThread with a
 * MemoryScanTask 1000 ms later. That task starts a second thread that counts the gauge upward
 * every 70 ms while it gathers per-process memory. In onCleaned the counter is stopped, the gauge
 * is run to 100, the listener is told and scanning is cleared. Views are touched only from
 * runnables posted to the main looper, and scanning decides whether onResume restores the idle
 * view.
 */
package com.vellevel.securitytoday.memorybooster.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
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
import com.vellevel.securitytoday.base.ui.StatusSummary;
import com.vellevel.securitytoday.base.ui.fragment.SummaryFragment;
import com.vellevel.securitytoday.memorybooster.cleaner.MemoryCleaner;
import com.vellevel.securitytoday.memorybooster.cleaner.ProcessCleaner;
import com.vellevel.securitytoday.memorybooster.process.model.MemoryStats;
import com.vellevel.securitytoday.memorybooster.info.ProcessMemoryInfo;
import com.vellevel.securitytoday.memorybooster.cleaner2.MemoryModels.ProcessInfo;
import com.vellevel.securitytoday.presenter.MemoryStatus;
import com.vellevel.securitytoday.ui.widget.SpreadCircle;
import com.vellevel.securitytoday.util.ButtonAnimator;
import com.vellevel.securitytoday.util.FontLoader;
import com.vellevel.securitytoday.util.SecurityLog;

import java.util.ArrayList;
import java.util.List;

public class MemoryBoosterFragment extends SummaryFragment<MemoryStatus> implements View.OnClickListener {

    /**
     * Set in onAttach, and used later by resetViews and by MemoryScanTask on its worker thread for
     * fonts, the activity service and the cleaner singletons.
     */
    private Context context;
    private MainActivity.ResultListener listener;
    private Thread scanThread;
    /**
     * Written on the main thread in onClick and on worker threads when a scan ends, and read in
     * onResume, so volatile makes each write visible across threads.
     */
    private volatile boolean scanning;

    /**
     * This field and the seven below stay null until ButterKnife.bind runs in onCreateView, and
     * the binder assigns them directly.
     */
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.memory_booster_fragment, container, false);
        // Must come before setOnClickListener, because mainButton is null until the binder fills
        // it.
        ButterKnife.bind(this, view);
        mainButton.setOnClickListener(this);
        ButtonAnimator.startAnimation(getContext(), mainButtonPanel);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only touches the ring while the fragment is added to an activity, since the hint can
        // arrive before onCreateView has bound the views.
        if (isAdded()) {
            if (isVisibleToUser) {
                mainButtonRing.startSpreadAnimation();
            } else {
                mainButtonRing.stopSpreadAnimation();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getContext();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isAdded())
            mainButtonRing.stopSpreadAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while a scan runs, so coming back mid-scan does not wipe the running progress.
        if (!scanning)
            resetViews();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sends an interrupt to the scan thread, if onClick ever created one, when the fragment's
        // views go away.
        if (scanThread != null && !scanThread.isInterrupted())
            scanThread.interrupt();
    }

    /**
     * Only runs when isAdded is true, and is called from onResume whenever scanning is false.
     */
    private void resetViews() {
        if (isAdded()) {
            // Puts the ring back to full over 1000 ms and re-enables the button, so a resume with
            // no scan running shows the idle state.
            circleProgress.setValueAnimated(100, 1000);
            mainButton.setEnabled(true);
            mainButton.setBackgroundResource(R.drawable.booster_button_selector);
            // The number reads 0 while the ring fills to 100, and the number panel is hidden below
            // in any case.
            progressText.setText(String.valueOf(0));
            progressText.setTypeface(FontLoader.loadTypeface(context, "fonts/Roboto-Thin.ttf"));
            progressTextUnit.setTypeface(FontLoader.loadTypeface(context, "fonts/Roboto-Thin.ttf"));
            progressStatus.setTypeface(FontLoader.loadTypeface(context, "fonts/Roboto-Thin.ttf"));
            // onClick makes this panel visible again when the next scan starts.
            progressTextPanel.setVisibility(View.GONE);
            progressStatus.setVisibility(View.GONE);
            mainButtonRing.startSpreadAnimation();
        }
    }

    /**
     * Receives onCleanStarted and onMemoryCleaned, and both call sites check for null.
     */
    public void setResultListener(MainActivity.ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void render(final StatusSummary.StatusLevel statusLevel) {
        super.render(statusLevel);
        // Posting to the main looper keeps the colour change on the UI thread whatever thread
        // render runs on. isAdded is checked when the runnable runs, because the fragment may have
        // been detached since the post.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SecurityLog.debug("isAdded :: " + isAdded() );
                if (isAdded()) {
                    mainButtonRing.setColor(getResources().getColor(statusLevel.getPointColor()));
                }
            }
        });
    }

    /**
     * Runs on scanThread. The processes list, cancelled and lastProgress are shared between this
     * thread, the counter thread it starts and the onCleaned callback.
     */
    private class MemoryScanTask implements Runnable {
        private ArrayList<ProcessMemoryInfo> processes = new ArrayList<>();
        /**
         * Set in onCleaned, and ends the counter thread's loop at its next check.
         */
        private boolean cancelled = false;
        /**
         * The last value the counter reached. onCleaned resumes from here, so a counter stopped at
         * 42 leads to posts of 42 through 100.
         */
        private int lastProgress = 0;

        @Override
        public void run() {
            // Advances the progress display while the scan runs
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Counts 0 to 99 at 70 ms a step, so an uncancelled run takes about 7 seconds
                    // and never posts 100 itself.
                    for (int value = 0; value < 100 && !cancelled; value++) {

                        final int finalValue = value;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                circleProgress.setValue(finalValue);
                                progressText.setText(String.valueOf(finalValue));
                                progressStatus.setVisibility(View.VISIBLE);
                            }
                        });

                        lastProgress = value;

                        try {
                            Thread.sleep(70);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

            // May return null, which takes the else branch below and ends the scan without calling
            // the listener.
            List<ProcessInfo> result = ProcessCleaner.getInstance(context).getCleanableApps(context, true, true);
            ActivityManager processManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            if (result != null) {
                long refreshretSum = 0;

                for (int i = 0; i < result.size(); i++) {
                    if (result.get(i).getPackageName() != null) {
                        // Processes whose package state has bit 1 or bit 2 set are left out of the
                        // list.
                        int checkResult = ProcessCleaner.getInstance(context).checkPackageState(result.get(i).getPackageName());

                        if (((checkResult & 1) != 1) && ((checkResult & 2) != 2)) {
                            // Asking for a single pid gives a one-element array, so only index 0
                            // is read below.
                            Debug.MemoryInfo[] memoryInfoArray = processManager.getProcessMemoryInfo(new int[]
                                    {
                                            result.get(i).pid
                                    });

                            ProcessInfo inf = result.get(i);
                            double pss;
                            // The third ProcessMemoryInfo argument receives the uid, and start and
                            // end time both take the same timestamp.
                            int pid_ = inf.uid;
                            long startTime = inf.timestamp;
                            long endTime = inf.timestamp;
                            double total = 0;
                            double privateDirty = 0;
                            double sharedDirty = 0;

                            if (memoryInfoArray != null) {
                                    // Debug.MemoryInfo totals are in kilobytes, so multiplying by
                                    // 1024 gives bytes: 2500 kB private dirty becomes 2,560,000.
                                    // Only this private dirty figure is added to refreshretSum.
                                    total += memoryInfoArray[0].getTotalPrivateDirty() * 1024;
                                    privateDirty = memoryInfoArray[0].getTotalPss() * 1024;
                                    sharedDirty = memoryInfoArray[0].getTotalSharedDirty() * 1024;
                                refreshretSum += total;
                            }

                            // Total PSS in bytes becomes the memory usage, and shared dirty
                            // becomes the swap usage, in the setters below.
                            pss = privateDirty;

                            ProcessMemoryInfo memoryInfo = new ProcessMemoryInfo(String.valueOf(inf.pid), inf.getPackageName(), pid_);
                            memoryInfo.setPrivateDirty(total);
                            memoryInfo.setMemoryUsage(pss);
                            memoryInfo.setSwapUsage(sharedDirty);
                            memoryInfo.setStartTime(startTime);
                            memoryInfo.setEndTime(endTime);
                            memoryInfo.setLabel(inf.label);
                            processes.add(memoryInfo);
                        }
                    }
                }

                if (processes != null) {
                    // Holds the byte sum rather than a progress value, and it is what
                    // onMemoryCleaned receives. The final copy lets the anonymous callback read
                    // it.
                    final long finalLastProgress = refreshretSum;
                    MemoryCleaner.getInstance().cleanProcesses(context, processes, new MemoryCleaner.CleanCallback() {
                        @Override
                        public void onCleaned(MemoryStats finishStats) {
                            // Stops the 70 ms counter before this method takes the gauge the rest
                            // of the way.
                            cancelled = true;

                            ProcessCleaner.getInstance(context).cacheProcesses(processes);
                            ProcessCleaner.getInstance(context).markScanTime();

                            // Runs on whatever thread calls onCleaned, sleeping 10 ms per step:
                            // from 42 that is 59 posts, about 0.6 s.
                            for (int value = lastProgress; value <= 100; value++) {
                                final int finalValue = value;
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        circleProgress.setValue(finalValue);
                                        progressText.setText(String.valueOf(finalValue));
                                    }
                                });

                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (listener != null) {
                                listener.onMemoryCleaned(finalLastProgress);
                            }
                            // Cleared only after the gauge reaches 100 and the listener has been
                            // told, so onResume cannot reset the views partway through.
                            scanning = false;
                        }
                    });

                    MemoryCleaner.getInstance().scanRunningProcesses(context);
                }
            } else {
                // With a null result the button stays disabled until onResume next calls
                // resetViews.
                scanning = false;
            }

            // Recorded on both branches, in addition to the call made in onCleaned.
            ProcessCleaner.getInstance(context).markScanTime();
            // Sets this worker thread's own interrupt flag just before run returns.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_button:

                if (listener != null)
                    listener.onCleanStarted();

                // The 1000 ms emptying animation matches the delay before the scan thread starts
                // below.
                circleProgress.setValueAnimated(0, 1000);
                mainButton.setBackgroundResource(R.drawable.ic_main_button_empty);
                mainButton.setEnabled(false);
                // Set on the main thread before the worker exists, so an onResume during the delay
                // does not reset the views.
                scanning = true;

                progressTextPanel.setVisibility(View.VISIBLE);

                scanThread = new Thread(new MemoryScanTask());
                // Created inside a click handler, so this Handler posts to the UI thread's looper.
                // Any exception thrown by start is logged instead of propagated.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            scanThread.start();
                        } catch (Exception e) {
                            SecurityLog.error(e.getMessage());
                        }
                    }
                }, 1000);
                break;
        }

    }
}
