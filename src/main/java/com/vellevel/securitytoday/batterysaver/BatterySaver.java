/*
 * Shows a list of running apps found by a ProcessScanner and hands the chosen ones to
 * STAccessibilityService to save battery. onCreate wires the adapter around the shared items list,
 * attaches this activity as the scanner's view and starts scanning. The scanner reports back
 * through addItem, setItems, onProgress and onFinished, and each callback posts its work with
 * runOnUiThread before touching items or views. The save button collects items whose
 * isDismissible() is true and starts the service. onResults then opens BatterySaverResult with the
 * saved count and closes this screen.
 */
package com.vellevel.securitytoday.batterysaver;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import c.a.a.a.d_2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.Accessibility;
import com.vellevel.securitytoday.base.activity.BaseActivity;
import com.vellevel.securitytoday.base.adapter.CardAdapter2;
import com.vellevel.securitytoday.base.item.Ordered;
import com.vellevel.securitytoday.base.item.RichItem;
import com.vellevel.securitytoday.base.event.DefaultHolder;
import com.vellevel.securitytoday.base.event.MainThreadBus;
import com.vellevel.securitytoday.base.view.FileListView;
import com.vellevel.securitytoday.batterysaver.presenter.BatterySaverScanner;
import com.vellevel.securitytoday.batterysaver.presenter.ProcessScanner;
import com.vellevel.securitytoday.batterysaver.view.BatterySaverListener;
import com.vellevel.securitytoday.memorybooster.info.ProcessMemoryInfo;
import com.vellevel.securitytoday.util.AccessibilityHelper;
import com.vellevel.securitytoday.util.ButtonAnimator;
import com.vellevel.securitytoday.util.ExceptionStore;
import com.vellevel.securitytoday.util.FontLoader;
import com.vellevel.securitytoday.util.PackageUtils;
import com.vellevel.securitytoday.util.SecurityLog;
import com.vellevel.securitytoday.util.Task;
import com.vellevel.securitytoday.service.STAccessibilityService;
import com.vellevel.securitytoday.ui.util.NoticeDialog2;
import com.vellevel.securitytoday.ui.widget.RippleLayout;
import com.vellevel.securitytoday.ui.widget.StickyHeaderRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for list checkboxes, the checked-change listener for list items,
 * and the FileListView and BatterySaverListener that the scanner and save flow call back into.
 */
public class BatterySaver extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, FileListView, BatterySaverListener {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.recyclerview)
    StickyHeaderRecyclerView recyclerView;
    @Bind(R.id.battery_saver_button)
    RippleLayout batterySaverButton;
    @Bind(R.id.header)
    View header;
    @Bind(R.id.progress_status_bar)
    View progressStatusBar;
    @Bind(R.id.sticky_header)
    View stickyHeader;
    @Bind(R.id.progress)
    ProgressBar progressBar;
    @Bind(R.id.progress_label)
    TextView progressLabel;
    @Bind(R.id.available_save_count)
    TextView availableSaveCount;
    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * items is the one list instance the adapter also holds; each change to it is made inside a
     * UI-thread runnable and followed by a notify call, so the RecyclerView and the list stay in
     * step.
     */
    private CardAdapter2 adapter;
    private List<Ordered> items;
    private ProcessScanner scanner;

    /**
     * Set true whenever a save request is sent to the service and set false again in onResults.
     */
    private boolean saving = false;
    /**
     * Set when the save dialog opens the accessibility settings screen, so onResume can tell that
     * return apart from other resumes; onResume clears it after a single check.
     */
    private boolean returningFromAccessibility = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_saver_layout);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        setTitle(R.string.battery_saver_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatterySaver.this.onBackPressed();
            }
        });

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = BatterySaver.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(BatterySaver.this.getResources().getColor(R.color.sunny_01));
        }

        // The adapter keeps this same list, so later adds and removes on items show up after a
        // notify call without passing the list again.
        items = new ArrayList<Ordered>();
        adapter = new CardAdapter2(this, items);
        // With a header row at adapter position 0, each adapter position is one more than its
        // index in items; onClick, addItem and reload all depend on that offset.
        adapter.setHeaderLayout(R.layout.battery_saver_header);
        adapter.setFullWidthHeader(true);
        adapter.setRecyclerView(recyclerView);
        adapter.setOnItemCheckedListener(this);
        adapter.setOnCheckBoxClickListener(this);

        RecyclerView.ItemAnimator itemAnimator = new d_2();
        itemAnimator.setAddDuration(300);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(false);
        recyclerView.setHeader(header);
        // Measuring with 0 and 0 (unspecified in both dimensions) yields the sticky header's
        // natural height before layout has run, which the recycler needs as its sticky height.
        stickyHeader.measure(0, 0);
        recyclerView.setStickyHeight(stickyHeader.getMeasuredHeight());

        // The scanner is given this activity as its view before start, so scan results arrive
        // through this class's callbacks.
        scanner = new BatterySaverScanner();
        scanner.attachView(this);
        scanner.start(getApplicationContext());

        // Pull-to-refresh reruns the scan on the same scanner instance.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (scanner != null) {
                    scanner.startScan();
                }
            }
        });
        // The spinner is shown at once because the first scan has just been started; onFinished
        // turns it off.
        swipeRefreshLayout.setRefreshing(true);

        batterySaverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apps is final because both dialog callbacks below capture it and send that same
                // list to the service.
                final ArrayList<ProcessMemoryInfo> apps = new ArrayList<ProcessMemoryInfo>();
                if (items != null && items.size() > 0) {
                    for (Ordered item : items) {
                        // Only items whose isDismissible() is true are collected, and each must
                        // still be installed; if the lookup throws, for example on a null psInfo,
                        // the error is logged and that item is skipped, so one bad entry does not
                        // abort the rest.
                        if (item != null && ((RichItem)item).isDismissible()) {
                            ProcessMemoryInfo psInfo = (ProcessMemoryInfo) ((RichItem)item).getExtras().get("psInfo");
                            try {
                                if (PackageUtils.isPackageInstalled(getApplicationContext(), psInfo.getPackageName())) {
                                    apps.add(psInfo);
                                }
                            }catch (Exception e) {
                                SecurityLog.error(e.getMessage());
                            }
                        }
                    }
                }

                // On SDK 19 and above the user chooses power save (extra_action 1) or normal save
                // (extra_action 2); if no app was collected, no dialog appears and nothing is
                // sent.
                if (android.os.Build.VERSION.SDK_INT > 18) {
                    if (apps != null && apps.size() > 0) {
                        NoticeDialog2.showTwoButtonsDefault(BatterySaver.this,
                                getString(R.string.battery_saver_alert_desc),
                                R.string.battery_saver_alert_power_save, new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // With the accessibility service already enabled, the
                                        // power-save request goes out at once with action 1.
                                        if (AccessibilityHelper.isAccessibilityEnabled(getApplicationContext())) {
                                            saving = true;
                                            Intent intent = new Intent(BatterySaver.this, STAccessibilityService.class);
                                            intent.putExtra("extra_to_save_app_list", apps);
                                            intent.putExtra("extra_action", 1);
                                            startService(intent);
                                        } else {
                                            // Ask the user to enable the accessibility service; saving continues in onResume
                                            Intent in = new Intent(getApplicationContext(), Accessibility.class);
                                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(in);
                                            // Set right after opening the settings screen, so the
                                            // onResume that follows the user's return finds it
                                            // true.
                                            returningFromAccessibility = true;
                                        }
                                   }
                                }, R.string.battery_saver_alert_nomal_save, new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        saving = true;
                                        Intent intent = new Intent(BatterySaver.this, STAccessibilityService.class);
                                        intent.putExtra("extra_to_save_app_list", apps);
                                        intent.putExtra("extra_action", 2);
                                        startService(intent);
                                    }
                                }).show();
                    }
                } else {
                    // Older platforms always use the normal save
                    saving = true;
                    // Unlike the dialog path, this branch sends the request even when apps is
                    // empty.
                    Intent intent = new Intent(BatterySaver.this, STAccessibilityService.class);
                    intent.putExtra("extra_to_save_app_list", apps);
                    intent.putExtra("extra_action", 2);
                    startService(intent);
                }
            }
        });

        applyTypeface();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the accessibility settings: start the power save if the service is now enabled
        if (returningFromAccessibility) {
            // If the user comes back without enabling the service, nothing is sent, and the flag
            // is still cleared below, so a later resume does not retry.
            if (AccessibilityHelper.isAccessibilityEnabled(getApplicationContext())) {
                ArrayList<ProcessMemoryInfo> apps = new ArrayList<ProcessMemoryInfo>();
                if (items != null && items.size() > 0) {
                    for (Ordered item : items) {
                        // This rebuild of the list has no installed-package check, unlike the one
                        // in the save button handler.
                        if (item != null && ((RichItem)item).isDismissible()) {
                            ProcessMemoryInfo psInfo = (ProcessMemoryInfo) ((RichItem)item).getExtras().get("psInfo");
                            apps.add(psInfo);
                        }
                    }
                }

                saving = true;
                Intent intent = new Intent(this, STAccessibilityService.class);
                intent.putExtra("extra_to_save_app_list", apps);
                intent.putExtra("extra_action", 1);
                startService(intent);
            }
            returningFromAccessibility = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void applyTypeface() {
        availableSaveCount.setTypeface(FontLoader.loadTypeface(getApplicationContext(),"fonts/Roboto-Light.ttf"));
    }

    @Override
    public void onClick(View v) {
        if (v instanceof CheckBox) {
            // The tag holds the adapter position, which counts the header row
            final int position = v.getTag() != null ? (Integer) v.getTag() : 0;
            // Example: with a header, a checkbox tagged 3 maps to items index 2.
            int listPosition = adapter.hasHeader() ? position - 1 : position;
            Ordered item = items.get(listPosition);
            if (item != null) {
                String packageName = (String) ((RichItem)item).getExtras().get("packageName");
                SecurityLog.debug("onCheckedChanged : " + packageName);
                // Checking a box removes the package from ExceptionStore under key 2 and
                // unchecking saves it there; the same key is used both ways, so the two calls undo
                // each other.
                if (((CheckBox)v).isChecked()) {
                    ExceptionStore.removeException(getApplicationContext(), 2, packageName);
                } else {
                    ExceptionStore.saveException(getApplicationContext(), 2, packageName, "");
                }
            }
        }
    }

    /**
     * Runs when a scan ends: if items were found, it refreshes the list and the save button; with
     * an empty list it opens BatterySaverResult with result type 2 and closes this screen.
     */
    @Override
    public void onFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check is made when the posted runnable runs, so no UI work is done if the
                // activity began closing in the meantime.
                if (!BatterySaver.this.isFinishing()) {
                    updateSelectedCount();
                    if (items != null && items.size() > 0) {
                        adapter.notifyDataSetChanged();
                        updateSaveButton();
                    } else {

                        Intent intent = new Intent(BatterySaver.this, BatterySaverResult.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("extra_result_type", 2);
                        startActivity(intent);

                        finish();
                    }

                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    /**
     * Example: with a header and two items listed, adding a third makes items.size() 3, and
     * adapter position 3 is where that item sits after the header at 0.
     */
    @Override
    public void addItem(final Ordered item) {
        // isFinishing is checked when the call is made, not when the posted runnable runs.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    items.add(item);
                    adapter.notifyItemInserted(items.size());
                    availableSaveCount.setText(String.valueOf(items.size()));
                }
            });
        }
    }

    /**
     * Appends rather than replaces, so two calls without reload in between list the same items
     * twice; a null list is ignored.
     */
    @Override
    public void setItems(final List<Ordered> newItems) {
        if (newItems != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    items.addAll(newItems);
                    adapter.notifyDataSetChanged();
                    availableSaveCount.setText(String.valueOf(items.size()));
                }
            });
        }
    }

    @Override
    public void removeItems(List<Ordered> items) {

    }

    /**
     * Posts one removal per index, from the last index down to 0; because a higher index goes
     * first, removing it never shifts any lower index still waiting to run. Example: with 3 items
     * it removes indices 2, 1, 0 and, with a header, notifies adapter positions 3, 2, 1.
     */
    @Override
    public void reload() {
        for (int i = items.size() -1; i >= 0; --i) {
            final int position = i;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    items.remove(position);
                    adapter.notifyItemRemoved(adapter.hasHeader() ? position + 1 : position);
                }
            });
        }
    }

    /**
     * Shows scan progress and appends the package being scanned to the label; updateSelectedCount
     * later overwrites both with 100 and the selected count.
     */
    @Override
    public void onProgress(final int progress, final String packageName) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(progress);
                    progressLabel.setText(getString(R.string.scan_battery_saver_app) + packageName);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the scanner started in onCreate before the activity is torn down.
        scanner.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        SecurityLog.debug("20160929 ACC onBackPressed");
        // Posts a DefaultHolder on the main-thread bus before leaving, so any subscriber learns
        // this screen is being left.
        MainThreadBus.getInstance().post(DefaultHolder.create());
        super.onBackPressed();
    }

    /**
     * Handles the outcome of a save: passes the number of tasks (0 when tasks is null) as
     * extra_saved_apps with result type 1, which BatterySaverResult shows as a count, then closes
     * this screen.
     */
    @Override
    public void onResults(ArrayList<Task> tasks) {
        saving = false;
        Intent intent = new Intent(getApplicationContext(), BatterySaverResult.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_result_type", 1);
        intent.putExtra("extra_saved_apps", tasks != null ? tasks.size() : 0);
        startActivity(intent);

        finish();
        SecurityLog.debug("onFinishedSaver()");
    }

    /**
     * Shows the button only when at least one item has isDismissible() true and hides it
     * otherwise; checking the current visibility first keeps the animation from replaying when
     * nothing changed.
     */
    private void updateSaveButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int selectedCount = 0;
                if (items != null && items.size() > 0) {
                    for (Ordered item : items) {
                        if (item != null && ((RichItem)item).isDismissible()) {
                            selectedCount++;
                        }
                    }
                }

                if (selectedCount > 0) {
                    if (batterySaverButton.getVisibility() == View.GONE) {
                        ButtonAnimator.show(getApplicationContext(), batterySaverButton);
                    }
                } else {
                    if (batterySaverButton.getVisibility() == View.VISIBLE) {
                        ButtonAnimator.hide(getApplicationContext(), batterySaverButton);
                    }
                }
            }
        });
    }

    /**
     * Any change to an item's check recounts the selection and updates the button; both helpers
     * post to the UI thread, so this may be called from any thread.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateSelectedCount();
        updateSaveButton();
    }

    /**
     * Counts the items whose isDismissible() is true and shows that number in the label, and sets
     * the bar to 100 because scanning is over by this point.
     */
    private void updateSelectedCount() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int savingCount = 0;
                if (items != null && items.size() > 0) {
                    for (Ordered item : items) {
                        if (item != null && ((RichItem)item).isDismissible()) {
                            savingCount++;
                        }
                    }
                }

                progressBar.setProgress(100);
                progressLabel.setText(getString(R.string.selected_optimize_app, savingCount));
            }
        });
    }
}
