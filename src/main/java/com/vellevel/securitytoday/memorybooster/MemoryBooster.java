/*
 * Lists the apps whose processes can be cleaned from memory as cards and frees the selected ones.
 * onCreate binds the views and starts ScanTask on a background thread, which measures each
 * cleanable process, posts a card for it into the shared processes list and finally replaces those
 * cards with a sorted order. Checkbox changes recompute the selected total and store or drop a
 * per-package exception. The optimize button starts BoostTask, which hands the selected pids to
 * the memory cleaner, then removes the cleaned cards while counting the shown memory down, and
 * opens the result screen after a one-second delay. Every change to processes is posted to the UI
 * thread.
 */
package com.vellevel.securitytoday.memorybooster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import view.header.scroll.sticky.HeaderScroller;
import view.recycler.item.animator.ListItemAnimator;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.activity.BaseActivity;
import com.vellevel.securitytoday.base.adapter.CardAdapter2;
import com.vellevel.securitytoday.base.item.MapItem;
import com.vellevel.securitytoday.base.item.ItemDetails;
import com.vellevel.securitytoday.base.item.Ordered;
import com.vellevel.securitytoday.memorybooster.cleaner.MemoryCleaner;
import com.vellevel.securitytoday.memorybooster.cleaner.ProcessCleaner;
import com.vellevel.securitytoday.memorybooster.process.model.MemoryStats;
import com.vellevel.securitytoday.memorybooster.cleaner2.MemoryModels;
import com.vellevel.securitytoday.memorybooster.info.ProcessMemoryInfo;
import com.vellevel.securitytoday.util.ButtonAnimator;
import com.vellevel.securitytoday.util.CommonUtils;
import com.vellevel.securitytoday.util.ExceptionStore;
import com.vellevel.securitytoday.util.FontLoader;
import com.vellevel.securitytoday.util.FunctionOptionStore;
import com.vellevel.securitytoday.util.LanguagePack;
import com.vellevel.securitytoday.util.SecurityLog;
import com.vellevel.securitytoday.ui.widget.RippleLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity serves as the adapter's checkbox click listener and its checked-change listener, so
 * both feed the exception store and the selection total.
 */
public class MemoryBooster  extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.recyclerview)
    RecyclerView recyclerView;

    @Bind(R.id.optimize_button)
    RippleLayout optimizeButton;

    @Bind(R.id.header)
    View header;

    @Bind(R.id.progress)
    ProgressBar progressBar;

    @Bind(R.id.progress_label)
    TextView progressLabel;

    @Bind(R.id.status_text)
    TextView statusText;

    @Bind(R.id.available_optimize_memory)
    TextView availableOptimizeMemoryText;

    @Bind(R.id.unit)
    TextView unitText;

    @Bind(R.id.notice_bar)
    View noticeBar;

    @Bind(R.id.progress_status_bar)
    View progressStatusBar;

    /**
     * The adapter is given this same list instance, so each add, clear or remove here must be
     * followed by the matching adapter notify call.
     */
    private List<Ordered> processes;

    private CardAdapter2 adapter;

    /**
     * Keeps the header setup in onWindowFocusChanged to a single run.
     */
    private boolean layoutDone = false;

    /**
     * Running privateDirty total in bytes last shown by showAvailableMemory; BoostTask subtracts
     * cleaned amounts from it for the countdown.
     */
    private double availableMemory;

    /**
     * Kept so onDestroy can interrupt the scan.
     */
    private Thread scanThread;

    /**
     * Holds the thread from the most recent optimize click, for interruption in onDestroy.
     */
    private Thread boostThread;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.memory_booster_layout);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        setTitle(R.string.memory_booster_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MemoryBooster.this.onBackPressed();
            }
        });

        // Each click shows the boosting label, starts the button animation and launches a new
        // BoostTask thread. The task copies processes when it is constructed, which happens here
        // on the UI thread.
        optimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressLabel.setText(R.string.boosting_memory);
                        ButtonAnimator.startAnimation(MemoryBooster.this.getApplicationContext(), optimizeButton);
                    }
                });
                try {
                    boostThread = new Thread(new BoostTask());
                    boostThread.start();
                } catch (Exception e){}
            }
        });


        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.sunny_01));
        }

        // Must follow ButterKnife.bind, because the scan started inside setupList posts updates to
        // the bound views.
        setupList(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A thread that was never created is still null and is skipped.
        if (boostThread != null && !boostThread.isInterrupted()) {
            boostThread.interrupt();
        }

        if (scanThread != null && !scanThread.isInterrupted()) {
            scanThread.interrupt();
        }
    }

    private void setupList(Bundle savedInstanceState) {
        recyclerView.setItemAnimator(new ListItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);

        processes = new ArrayList<>();
        // The adapter receives the activity's own processes list, not a copy.
        adapter = new CardAdapter2(recyclerView.getContext(), processes);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemCheckedListener(this);
        adapter.setOnCheckBoxClickListener(this);

        try {
            scanThread = new Thread(new ScanTask());
            scanThread.start();
        } catch (Exception e) {
            SecurityLog.error(e.getMessage());
        }

        availableOptimizeMemoryText.setTypeface(FontLoader.loadTypeface(this.getApplicationContext(), "fonts/Roboto-Light.ttf"));
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on the first focus change, when the notice bar and progress status bar have been
        // measured. Their summed measured height is passed as the header's collapsed height.
        // Before layout those heights would be zero.
        if (!layoutDone) {
            HeaderScroller.with(recyclerView)
                    .setHeader(R.id.header, (ViewGroup) findViewById(R.id.layout_container))
                    .setCollapsedHeight(noticeBar.getMeasuredHeight() + progressStatusBar.getMeasuredHeight())
                    .setStickyEnabled(true)
                    .apply();

            layoutDone = true;
        }
    }

    /**
     * Stores memory for BoostTask and shows it, with element 0 of the split formatted string in
     * the large text and element 1 in the unit text. The long cast drops any fractional byte.
     */
    private void showAvailableMemory(double memory) {

        this.availableMemory = memory;
        String formattedMemory = Formatter.formatShortFileSize(getApplicationContext(), (long) memory);
        String[] splitedText = CommonUtils.splitDigitsAndText(formattedMemory);
        availableOptimizeMemoryText.setText(splitedText[0]);
        unitText.setText(splitedText[1]);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        updateSelectedTotal();
    }

    /**
     * Sums the privateDirty bytes of the selected cards only and shows the sum in the progress
     * label. For example, selected cards at 1,048,576 and 524,288 bytes give 1,572,864, which is
     * passed to formatShortFileSize. An empty or null list shows zero.
     */
    private void updateSelectedTotal() {

        long entireMemory = 0;

        if (processes != null && processes.size() > 0) {
            for (Ordered evalMap : processes) {
                if (evalMap != null) {
                    if (((MapItem)evalMap).isSelected()) {
                        // The extra is a boxed double; the compound assignment narrows each added
                        // value into the long total.
                        entireMemory += (double)((MapItem)evalMap).getExtras().get("privateDirty");
                    }
                }
            }
        }

        String observableString = Formatter.formatShortFileSize(getApplicationContext(), entireMemory);
        progressLabel.setText(getString(R.string.selected_optimize_memory, observableString));
    }

    @Override
    public void onClick(View view) {
        // Only checkbox clicks are handled; the checkbox tag carries the card's position in
        // processes, with 0 used when no tag is set.
        if (view instanceof CheckBox) {
            int position = 0;
            if (view.getTag() != null) {
                position = (int) view.getTag();
            }

            Ordered item = processes.get(position);
            if (item != null) {
                String packageName = (String) ((MapItem)item).getExtras().get("packageName");
                SecurityLog.debug("onCheckedChanged : " + packageName);
                // Checking a card removes the package from exception store category 1, and
                // unchecking saves it there with an empty value.
                if (((CheckBox) view).isChecked()) {
                    ExceptionStore.removeException(getApplicationContext(), 1, packageName);
                }
                else {
                    ExceptionStore.saveException(getApplicationContext(), 1, packageName, "");
                }
            }
        }
    }


    private class ScanTask implements Runnable {


        @Override
        public void run() {
            // Each returned entry carries a pid and package name, and it is measured below.
            List<MemoryModels.ProcessInfo> cleanableApps = ProcessCleaner.getInstance(MemoryBooster.this.getApplicationContext()).getCleanableApps(MemoryBooster.this.getApplicationContext(), true, false);
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

            // When the cleaner returns null, nothing is posted: the list stays empty and the
            // progress bar is not moved.
            if (cleanableApps != null) {

                PackageManager packageManager = MemoryBooster.this.getPackageManager();
                final ArrayList<MapItem> list = new ArrayList<>();
                final ArrayList<String> addedPkgList = new ArrayList<>();

                long itemCount = 0;
                int i = 0;

                // i indexes the raw cleaner list, and itemCount accumulates the privateDirty bytes
                // of the cards created.
                for (i = 0, itemCount = 0; i < cleanableApps.size(); i++) {

                    // A package is listed once: a later process whose package already has a card
                    // is skipped.
                    if (cleanableApps.get(i).getPackageName() == null || addedPkgList.contains(cleanableApps.get(i).getPackageName())) {
                        continue;
                    }

                    // Queries one pid at a time, so the result has at most one entry.
                    Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[]{cleanableApps.get(i).pid});
                    double privateDirty = 0;
                    double totalPss = 0;

                    if (memoryInfo != null) {
                        // Both readings come in kilobytes; 2,048 KB becomes 2,097,152 bytes.
                        privateDirty = memoryInfo[0].getTotalPrivateDirty() * 1024;    // KB to bytes
                        totalPss = memoryInfo[0].getTotalPss() * 1024;    // KB to bytes
                    }

                    // Processes without a PSS reading, including those where no memory info came
                    // back, get no card.
                    if (totalPss <= 0) {
                        continue;
                    }

                    MemoryModels.ProcessInfo process = cleanableApps.get(i);
                    ApplicationInfo processInfo = null;
                    // If the package can't be resolved, processInfo stays null and no card is
                    // made. The package is not marked as added, so another process of the same
                    // package can still be listed.
                    try {
                        processInfo = process.getApplicationInfo(MemoryBooster.this.getApplicationContext(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (processInfo != null) {

                        final MapItem item = new MapItem();
                        // Cards start selected with the recommended subtitle; the two checks below
                        // can deselect them.
                        item.setPriority(9);
                        item.setSelected(true);
                        item.setSubtitle(getString(R.string.memory_booster_app_type_recommend_app));

                        // The returned state is tested as flags: 6 & 2 = 2 deselects the card,
                        // while 5 & 2 = 0 leaves it selected.
                        int exception = ProcessCleaner.getInstance(MemoryBooster.this.getApplicationContext())
                                .checkPackageState(process.getPackageName());

                        // bit 2 marks a package the user excluded from boosting
                        if ((exception & 2) == 2) {
                            item.setSelected(false);
                            item.setSubtitle(getString(R.string.memory_booster_app_type_user_exception));
                        }

                        // A stored option under category 1 also deselects the card. Its hint,
                        // localized to the current locale, replaces the subtitle, and because this
                        // check runs last its subtitle wins when both checks apply.
                        ItemDetails option = FunctionOptionStore.getOption(MemoryBooster.this.getApplicationContext(), 1, "EXCEPTION_LIST", process.getPackageName());

                        if (option != null) {
                            item.setSelected(false);
                            item.setSubtitle(LanguagePack.getLanguageResource(MemoryBooster.this.getApplicationContext(), option.getHint(), LanguagePack.getCurrentLocale()));
                        }

                        item.setIcon(processInfo.loadIcon(packageManager));
                        item.setTitle(processInfo.loadLabel(packageManager).toString());
                        item.setCaption(Formatter.formatShortFileSize(MemoryBooster.this.getApplicationContext(), (long) totalPss));
                        // These keys are read back by updateSelectedTotal, onClick, BoostTask and
                        // the comparator. pid is stored as a String and privateDirty as a Double.
                        Map<String, Object> extra = new HashMap();
                        extra.put("pid", String.valueOf(process.pid));
                        extra.put("packageName", process.getPackageName());
                        extra.put("privateDirty", privateDirty);

                        item.setExtras(extra);
                        list.add(item);
                        addedPkgList.add(process.getPackageName());

                        itemCount += privateDirty;

                        // Progress comes from the raw index, so skipped entries still advance it.
                        // For example, i = 3 of 10 gives floor(30.0) = 30. The last index yields
                        // less than 100, and the final post sets 100.
                        final int progress = (int) java.lang.Math.floor( ( (double)(i) / (double)(cleanableApps.size()) * (double)100));
                        final long memorySize = itemCount;
                        // Each card is posted as soon as it is built, so the visible list grows in
                        // scan order while the running total updates.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                progressBar.setProgress(progress);
                                progressLabel.setText(getString(R.string.scanning_process) + process.getPackageName());
                                showAvailableMemory(memorySize);

                                processes.add(item);
                                adapter.notifyItemInserted(processes.size() - 1);
                            }
                        });

                        SecurityLog.debug("package : " + process.getPackageName()
                                + ", name : " + process.name
                                + ", niceness: " + process.niceness
                                + ", state: " + process.state);
                    }
                }


                // list holds the same MapItem objects already posted, so clearing processes and
                // adding list back only reorders them. The runnables queue in order, so this
                // replacement runs after every insertion.
                if (list != null && list.size() > 0) {
                    Collections.sort(list, new ProcessComparator());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            processes.clear();
                            processes.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    });

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The optimize button animation is stopped only when at least one card
                            // was found.
                            ButtonAnimator.stopAnimation(MemoryBooster.this.getApplicationContext(), optimizeButton);
                        }
                    });
                }

                // Posted whenever a non-null result came back, even with no cards, so the bar
                // always ends at 100 and the label shows the selected total.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(100);
                        updateSelectedTotal();
                    }
                });
            }
        }
    }


    /**
     * Sends the selected cards to the memory cleaner, then reflects the cleaning on screen and
     * moves to the result activity.
     */
    private class BoostTask implements Runnable {

        /**
         * Incremented only inside UI-thread runnables, once per removed card.
         */
        private int boostedCount = 0;

        /**
         * Copy of the cards taken when the task is created on the UI thread.
         */
        private final List<Ordered> items = new ArrayList<>(processes);

        @Override
        public void run() {
            // With no cards, the cleaner is never called and the screen stays as it is.
            if(items.size() > 0) {
                List<ProcessMemoryInfo> targetMemoryInfos = new ArrayList<>();
                int itemCount = 0;
                for (final Ordered evalMap : items) {
                    if (evalMap != null && evalMap instanceof MapItem) {
                        if (((MapItem) evalMap).isSelected()) {

                            final Map<String, Object> extra = ((MapItem) evalMap).getExtras();
                            String pidStr = (String)extra.get("pid");
                            String packageName = (String)extra.get("packageName");
                            ProcessMemoryInfo dmpi = new ProcessMemoryInfo(pidStr, packageName);
                            targetMemoryInfos.add(dmpi);
                            itemCount++;
                        }
                    }
                }

                // The number of selected cards, used as the divisor for boost progress.
                final long total = itemCount;
                MemoryCleaner.getInstance().cleanProcesses(getApplicationContext(), targetMemoryInfos, new MemoryCleaner.CleanCallback() {
                    @Override
                    public void onCleaned(MemoryStats memoryStats) {

                        double optimizeMemory = 0d;
                        // remove item on UI
                        if (processes != null) {

                            // Walks the copy backwards; each posted removal looks up the card's
                            // current position when it runs.
                            for (int i = items.size() - 1 ; i >= 0; i--) {
                                final int position = i;

                                final Ordered evalMap = items.get(position);

                                // Only selected cards in the copy are counted. The remaining
                                // figure is availableMemory minus the running sum: with 10,000,000
                                // bytes shown, removing 3,000,000 and then 2,000,000 displays
                                // 7,000,000 and then 5,000,000.
                                if (((MapItem)evalMap).isSelected()) {
                                    optimizeMemory += (double)((MapItem)evalMap).getExtras().get("privateDirty");
                                    final String[] memoryInfo = CommonUtils.splitDigitsAndText
                                            (Formatter.formatShortFileSize(getApplicationContext(), (long)(availableMemory - optimizeMemory)));
                                    MemoryBooster.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            availableOptimizeMemoryText.setText(memoryInfo[0]);
                                            unitText.setText(memoryInfo[1]);
                                            // With total = 4, the successive runnables show 25,
                                            // 50, 75 and 100 percent.
                                            int progress = (int) java.lang.Math.floor( ( (double)(++boostedCount) / (double)(total) * (double)100));
                                            progressBar.setProgress(progress);
                                            progressLabel.setText(progress + "% " + getString(R.string.complete_boost_process));
                                            // The position is looked up at run time because
                                            // earlier removals shift the indexes. A card no longer
                                            // in the list gives -1 and is skipped.
                                            int index = processes.indexOf(evalMap);
                                            if (index >= 0) {
                                                processes.remove(index);
                                                adapter.notifyItemRemoved(index);
                                            }
                                        }
                                    });

                                    try {
                                        // Spaces successive posts 10 ms apart; an interrupt only
                                        // logs the trace and the loop continues.
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressLabel.setText(getString(R.string.complete_boost_memory));
                            }
                        });

                        // The clean is recorded through the process cleaner's scan-time marker
                        // before the screen is left.
                        ProcessCleaner.getInstance(MemoryBooster.this.getApplicationContext()).markScanTime();
                        final double finalOptimizeMemory = optimizeMemory;
                        // After 1000 ms on the main looper, the result activity receives the total
                        // freed bytes and this activity finishes. NO_HISTORY keeps the result
                        // screen out of the back stack once it is left.
                        new Handler(MemoryBooster.this.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                Intent resultIntent = new Intent(MemoryBooster.this, MemoryBoosterResult.class);
                                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                                resultIntent.putExtra("extra_optimized_memory", finalOptimizeMemory);
                                MemoryBooster.this.startActivity(resultIntent);

                                MemoryBooster.this.finish();

                            }
                        }, 1000);

                    }
                });
            }
        }
    }

    /**
     * Orders cards for the final list: selected cards come first, ordered by privateDirty from
     * largest to smallest. Unselected cards compare equal, so the stable Collections.sort keeps
     * their scan order.
     */
    private class ProcessComparator implements Comparator {
        @Override
        public int compare(Object object, Object evalObject) {
            return compareProcesses((Ordered) object, (Ordered) evalObject);
        }

        public int compareProcesses(Ordered o1, Ordered o2) {
            int compare = 0;
            if (o1 instanceof MapItem && o2 instanceof MapItem) {

                boolean item1 = ((MapItem) o1).isSelected();
                boolean item2 = ((MapItem) o2).isSelected();
                Map<String, Object> o1Extra = ((MapItem) o1).getExtras();
                Map<String, Object> o2Extra = ((MapItem) o2).getExtras();

                double size1 = (double)o1Extra.get("privateDirty");
                double size2 = (double)o2Extra.get("privateDirty");

                // A selected o1 against an unselected o2 gives -1, which puts o1 first. Two
                // selected cards at 5.0 and 8.0 bytes give Double.compare(8.0, 5.0) = 1, which
                // puts the larger card first.
                compare = (item1 == item2) ? 0 : (item2 ? 1 : -1);

                if (item1 == true && item2 == true) {
                    compare = Double.compare(size2, size1);
                }
            }

            return compare;
        }
    }
}
