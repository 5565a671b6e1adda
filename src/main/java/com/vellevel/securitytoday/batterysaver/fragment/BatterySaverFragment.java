/*
 * A click copies the killable apps, switches the page to its working look, registers for bus
 * events, starts a ProgressTask and hands the list to the service. The service's ending Slot
 * reaches onSTAccessibilityEvent, which calls finish. run then walks the ring to 100 on a worker
 * thread, reports the count and posts a last step. An empty list reports 0 at once.
 */
package com.vellevel.securitytoday.batterysaver.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.squareup.otto.Subscribe;
import com.vellevel.securitytoday.MainActivity;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.event.MainThreadBus;
import com.vellevel.securitytoday.base.event.Slot;
import com.vellevel.securitytoday.base.ui.StatusSummary;
import com.vellevel.securitytoday.base.ui.fragment.SummaryFragment;
import com.vellevel.securitytoday.batterysaver.manager.ExceptionWhitelist;
import com.vellevel.securitytoday.memorybooster.info.ProcessMemoryInfo;
import com.vellevel.securitytoday.presenter.BatteryStatus;
import com.vellevel.securitytoday.service.STAccessibilityService;
import com.vellevel.securitytoday.ui.widget.SpreadCircle;
import com.vellevel.securitytoday.util.AccessibilityHelper;
import com.vellevel.securitytoday.util.ButtonAnimator;
import com.vellevel.securitytoday.util.FontLoader;
import com.vellevel.securitytoday.util.SecurityLog;

import java.util.ArrayList;

/**
 * The main pager's battery page: its button stops the killable apps (not excepted, type 2)
 * through STAccessibilityService, by force stop with accessibility on (action 1), else by kill
 * (action 2); the ring runs while the service works and the saved count goes to the listener.
 */
public class BatterySaverFragment extends SummaryFragment<BatteryStatus> implements View.OnClickListener {

    /**
     * Set in onAttach from getContext(). The click handler and the font loads use it, so it is
     * null before the first attach.
     */
    private Context context;
    private MainActivity.ResultListener listener;
    /**
     * Null until a click finds apps to stop, and the event handler ignores Slots while it is null.
     * Each such click replaces it with a new task.
     */
    private ProgressTask progressTask;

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

    public BatterySaverFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.battery_saver_fragment, container, false);
        ButterKnife.bind(this, view);
        mainButton.setOnClickListener(this);
        ButtonAnimator.startAnimation(getContext(), mainButtonPanel);
        return view;
    }

    /**
     * The pager can call this while the fragment is not attached, so isAdded guards the ring.
     * Showing the page starts the spread animation and hiding it stops it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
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
        resetViews();
    }

    /**
     * Returns the page to idle on every resume: the ring refills to 100 over 1000 ms, the button
     * is enabled with its normal background, the count text goes back to 0, and the progress panel
     * and status are hidden. A run still in progress is not checked for.
     */
    private void resetViews() {
        if (isAdded()) {
            circleProgress.setValueAnimated(100, 1000);
            mainButton.setEnabled(true);
            mainButton.setBackgroundResource(R.drawable.battery_button_selector);
            progressText.setText(String.valueOf(0));
            progressText.setTypeface(FontLoader.loadTypeface(context, "fonts/Roboto-Thin.ttf"));
            progressTextUnit.setTypeface(FontLoader.loadTypeface(context, "fonts/Roboto-Thin.ttf"));
            progressStatus.setTypeface(FontLoader.loadTypeface(context, "fonts/Roboto-Thin.ttf"));
            progressTextPanel.setVisibility(View.GONE);
            progressStatus.setVisibility(View.GONE);
            mainButtonRing.startSpreadAnimation();
        }
    }

    /**
     * The listener gets onCleanStarted on a click and onBatterySaved with the number of stopped
     * apps.
     */
    public void setResultListener(MainActivity.ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void render(final StatusSummary.StatusLevel statusLevel) {
        super.render(statusLevel);
        // Posted to the main looper so the colour is set on the UI thread, whatever thread render
        // runs on. isAdded is checked again when the post runs, because the fragment may be
        // detached by then.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    mainButtonRing.setColor(getResources().getColor(statusLevel.getPointColor()));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_button:
                if (listener != null)
                    listener.onCleanStarted();

                // The ring drains to 0 over a second, and the button is disabled so a second tap
                // cannot start another run.
                circleProgress.setValueAnimated(0, 1000);
                mainButton.setBackgroundResource(R.drawable.ic_main_button_empty);
                mainButton.setEnabled(false);
                progressTextPanel.setVisibility(View.VISIBLE);

                // The list is copied into an ArrayList, the form handed to the intent extra below.
                ArrayList<ProcessMemoryInfo> apps = new ArrayList<>(ExceptionWhitelist.getInstance(context).getKillableApps(true));
                // With nothing to stop, 0 is reported at once, and no bus registration, task or
                // service is started. The button stays disabled until the next resume.
                if (apps.isEmpty()) {
                    if (listener != null)
                        listener.onBatterySaved(0);
                    break;
                }

                // A registration error is only logged, and the run carries on.
                try {
                    MainThreadBus.getInstance().register(this);
                } catch (Exception e) {
                    SecurityLog.error(e.getMessage());
                }
                progressTask = new ProgressTask(this);
                progressTask.start();

                Intent intent = new Intent(context, STAccessibilityService.class);
                intent.putExtra("extra_to_save_app_list", apps);
                // Read once at click time, so turning accessibility on during the run does not
                // change the action.
                intent.putExtra("extra_action", AccessibilityHelper.isAccessibilityEnabled(context) ? 1 : 2);
                context.startService(intent);
                break;
        }
    }

    /**
     * The service's result: a Slot of action 1 or 2 at index 2 holding the handled tasks.
     */
    @Subscribe
    public void onSTAccessibilityEvent(Slot slot) {
        // Other Slots on the shared bus are ignored. The count is the payload size, so a payload
        // of 5 tasks calls finish(5).
        if ((slot.getPriority() == 1 || slot.getPriority() == 2) && slot.getIndex() == 2 && progressTask != null) {
            progressTask.finish(slot.getPayload().size());
        }
    }

    /**
     * Ticks the ring up to 99 while the service works ($1), then, once finished, runs it from where
     * it stopped to 100 ($2), reports and leaves the bus ($3).
     */
    static class ProgressTask implements Runnable {
        /**
         * The class is static, so this explicit reference is how it reaches the fragment's
         * listener.
         */
        final BatterySaverFragment this$0;
        /**
         * Volatile, so a write made on one thread is seen by the others without locking.
         */
        volatile boolean stopped = false;
        volatile int progress = 0;
        private int savedApps;

        ProgressTask(BatterySaverFragment fragment) {
            this.this$0 = fragment;
        }

        void start() {
            new Thread(new BatterySaverFragment$ProgressTask$1(this)).start();
        }

        /**
         * savedApps is stored before the thread starts, and Thread.start makes that write visible
         * to run.
         */
        void finish(int savedApps) {
            this.savedApps = savedApps;
            stopped = true;
            new Thread(this).start();
        }

        /**
         * Sweeps from the current progress up to 100, one main-thread post per value, 10 ms apart.
         * From progress 60 that is 41 posts over about 410 ms.
         */
        @Override
        public void run() {
            Handler handler = new Handler(Looper.getMainLooper());
            for (int value = progress; value <= 100; value++) {
                handler.post(new BatterySaverFragment$ProgressTask$2(this, value));
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Called on this worker thread, not on the main thread.
            if (this$0.listener != null) {
                this$0.listener.onBatterySaved(savedApps);
            }
            // Queued after every value post, so on the main looper it runs after the ring has
            // reached 100.
            handler.post(new BatterySaverFragment$ProgressTask$3(this));
        }
    }
}
