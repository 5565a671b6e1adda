/*
 * Shows the app list for app locking, with a master switch, a live search filter and a count of
 * locked apps. apps holds the full list, and removeItems replaces its contents. The adapter shows
 * either apps or a filtered copy built by filterApps from the search text. The master switch
 * starts disabled and dismiss enables it. Toggling the switch enables or disables the shown items,
 * saves "app_lock_enable", starts or stops the lock watcher and then calls dismiss to recount.
 * Back clears an active search before it leaves the screen.
 */
package com.vellevel.securitytoday.applock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import c.a.a.a.c_2;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.applock.lock.LockView;
import com.vellevel.securitytoday.applock.presenter.AppLockContract;
import com.vellevel.securitytoday.applock.presenter.AppLockPresenter;
import com.vellevel.securitytoday.base.adapter.CardRecyclerAdapter;
import com.vellevel.securitytoday.base.item.CheckItem;
import com.vellevel.securitytoday.base.item.Ordered;
import com.vellevel.securitytoday.base.view.FileListView;
import com.vellevel.securitytoday.lock.LockGateActivity;
import com.vellevel.securitytoday.lock.LockHelper;
import com.vellevel.securitytoday.ui.widget.StickyHeaderRecyclerView;
import com.vellevel.securitytoday.util.FontLoader;
import com.vellevel.securitytoday.util.PreferenceHelper;
import com.vellevel.securitytoday.util.SecurityLog;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppLock extends LockGateActivity implements LockView, FileListView {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.recyclerview)
    StickyHeaderRecyclerView mRecyclerView;

    @Bind(R.id.search_text)
    EditText searchText;
    @Bind(R.id.search_button)
    ImageButton searchButton;

    @Bind(R.id.header)
    View header;

    @Bind(R.id.app_lock_count)
    TextView appLockCount;

    @Bind(R.id.sticky_header)
    View stickyHeader;

    @Bind(R.id.app_lock_switch)
    SwitchCompat appLockSwitch;

    private CardRecyclerAdapter adapter;

    private AppLockContract presenter;

    /**
     * The full, unfiltered list; filterApps builds a separate list for matches, and this list's
     * contents change only in removeItems.
     */
    private ArrayList<Ordered> apps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_lock_layout);

        // Must follow setContentView, because the binder looks up the @Bind ids in the inflated
        // layout; every view call below depends on it.
        ButterKnife.bind(this);

        this.setSupportActionBar(toolbar);

        setTitle(R.string.app_lock_title);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // on Android 5.0, set the status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The window ignores setStatusBarColor unless it is told to draw the system bar
            // backgrounds itself.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.sunny_01));
        }

        setupViews(savedInstanceState);
    }

    private void setupViews(Bundle savedInstanceState) {

        // Created empty before the adapter is built, so the same list object is in place for later
        // setItems(apps) calls and for removeItems to fill.
        apps = new ArrayList<Ordered>();

        // adapter
        adapter = new CardRecyclerAdapter(this.getApplicationContext(), apps);
        adapter.setHeaderLayout(R.layout.app_lock_header);
        adapter.setHeaderHidden(true);

        // Item additions animate over 300 ms.
        c_2 animator = new c_2();
        animator.setAddDuration(300);
        mRecyclerView.setItemAnimator(animator);

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(false);

        mRecyclerView.setHeader(header);

        // measure(0, 0) passes UNSPECIFIED specs, so the sticky header reports its natural height
        // before any layout pass; the list is given that height.
        stickyHeader.measure(0, 0);
        mRecyclerView.setStickyHeight(stickyHeader.getMeasuredHeight());

        appLockCount.setTypeface(FontLoader.loadTypeface(this.getApplicationContext(), "fonts/Roboto-Bold.ttf"));

        TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                SecurityLog.debug("20160527 devuser s : " + s + ", start : " + start + ", count : " + count + ", before : " + before);

                // Every edit refilters, including the setText("") done by the search button and by
                // back, so clearing the text also restores the full list through filterApps.
                mRecyclerView.showHeader();

                filterApps(s.toString());

                // Non-empty text shows a close icon on the search button, whose click handler
                // clears the search.
                if(s.length() > 0) {
                    searchButton.setBackground(getResources().getDrawable(R.drawable.ic_close));
                } else {
                    searchButton.setBackground(getResources().getDrawable(R.drawable.ic_search));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        searchText.addTextChangedListener(mTextWatcher);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing works only once the presenter exists; the adapter is reset to apps
                // here, and setText("") then runs the watcher, which refilters and restores the
                // search icon.
                if(presenter != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setItems(apps);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    searchText.setText("");
                }
            }
        });

        // Read with default false; the switch stays disabled until dismiss has filled in the
        // count.
        boolean appLockEnable = PreferenceHelper.getBoolean2(this.getApplicationContext(), "app_lock_enable", false);

        // Set before the listener is attached, so restoring the saved state doesn't start or stop
        // the watcher.
        appLockSwitch.setChecked(appLockEnable);

        appLockSwitch.setEnabled(false);

        appLockSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only items currently in the adapter are updated, which during a search is the
                // filtered subset; clearing the search runs filterApps with empty text, which
                // reapplies the switch state to every app. Each item is cast to CheckItem, so this
                // list must hold only CheckItems.
                List<Ordered> list = adapter.getItems();
                if (list != null) {
                    Ordered ordered;
                    CheckItem item;

                    Iterator<Ordered> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        ordered = iterator.next();
                        item = (CheckItem)ordered;
                        item.setEnabled(isChecked);
                    }
                    adapter.notifyDataSetChanged();
                    // Saved only when the adapter returns a list, while the watcher start or stop
                    // below runs either way.
                    PreferenceHelper.putBoolean(getApplicationContext(), "app_lock_enable", isChecked);
                }

                if(isChecked) {
                    LockHelper.startWatcher(getApplicationContext());
                } else {
                    LockHelper.stopWatcher(getApplicationContext());
                }

                // Recounts checked apps against the preference just saved and re-enables the
                // switch; with the switch off the count shows 0.
                dismiss();
            }
        });

        presenter = new AppLockPresenter();
        // The view is attached before start2, so the presenter already holds this view when it
        // starts.
        presenter.attachView(this);
        presenter.start2(this);

        // at first launch, show the prompt
        boolean firstRun = PreferenceHelper.getBoolean2(this.getApplicationContext(), "app_lock_is_first", true);
        // The flag defaults to true and is cleared only in onHidePromptComplete, so the prompt
        // returns on the next launch if it never finished hiding.
        if (firstRun) {
            showFirstRunPrompt();
        }
    }

    /**
     * Non-null from creation until the user hides the prompt.
     */
    MaterialTapTargetPrompt tutorialPrompt;

    private void showFirstRunPrompt() {

        tutorialPrompt = new MaterialTapTargetPrompt.Builder(this)
                .setTarget(appLockSwitch)
                .setPrimaryText(R.string.app_lock_prompt_enable_app_lock_title)
                .setSecondaryText(R.string.app_lock_prompt_enable_app_lock_desc)
                .setAnimationInterpolator(new FastOutSlowInInterpolator())
                .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                    @Override
                    public void onHidePrompt(final MotionEvent event, boolean inside) {
                        tutorialPrompt = null;
                    }
                    @Override
                    public void onHidePromptComplete() {
                        PreferenceHelper.putBoolean(getApplicationContext(), "app_lock_is_first", false);
                    }
                }).create();

        tutorialPrompt.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(R.menu.app_lock_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens AppLockSettings; the selection still falls through to super, so the return
            // value is the base class's.
            case R.id.app_lock_setting:
                final Intent intent = new Intent(this, AppLockSettings.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // hides the soft keyboard when a touch ends outside the focused view
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Decides on a finger lift whether the soft keyboard should stay open.
        boolean ret = false;
        View v = null;

        // Only a lift while some view has focus gets special handling; other events go straight to
        // super.
        if(ev.getAction() == MotionEvent.ACTION_UP) {
            v = getCurrentFocus();
            if (v != null) {
                // Dispatched first, so a tap on another field can take focus before the check
                // below.
                ret = super.dispatchTouchEvent(ev);
                View w = getCurrentFocus();
                // If the tap cleared focus, the old view is used for the check.
                if (w == null) {
                    w = v;
                }
                // Example: a field on screen at (0,200), 1080 wide and 120 high, gives the rect
                // (0,200)-(1080,320); a lift at (500,250) keeps the keyboard, a lift at (500,900)
                // hides it.
                if (w.equals(v)) {
                    Rect outRect = new Rect();
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    int left = location[0];
                    int top = location[1];
                    int right = location[0] + v.getWidth();
                    int bottom = location[1] + v.getHeight();
                    outRect.set(left, top, right, bottom);

                    if (outRect.contains((int) ev.getX(), (int) ev.getY())) {
                        return ret;
                    }

                } else if (w instanceof EditText) {
                    // Focus moved to another EditText, so the keyboard stays for it.
                    return ret;
                }

                // Otherwise the keyboard is hidden and focus dropped, so the field stops showing a
                // cursor.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(w.getWindowToken(), 0);
                w.clearFocus();

                return ret;

            }
        }

        ret = super.dispatchTouchEvent(ev);

        return ret;
    }

    @Override
    public void onBackPressed() {
        // With search text, back clears the search instead of leaving; setText("") refilters
        // through the watcher.
        if(searchText.length() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setItems(apps);
                    adapter.notifyDataSetChanged();
                }
            });
            searchText.setText("");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The presenter is resumed with the application context, not the activity.
        if(presenter != null)
            presenter.resume(this.getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        // Takes the presenter off the bus, so a closed screen gets no more reloads.
        presenter.stop();
        super.onDestroy();
    }

    @Override
    public void addItem(Ordered item) {

    }

    @Override
    public void removeItems(final List<Ordered> items) {
        // A null list is ignored; otherwise the UI thread replaces the whole of apps with items,
        // whatever their count, and redraws.
        if(items != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cleared and refilled rather than reassigned, so code holding the apps
                    // reference sees the new contents.
                    apps.clear();
                    apps.addAll(items);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void setItems(List<Ordered> items) {

    }

    @Override
    public void reload() {

    }

    private void filterApps(String filter) {

        // Empty or null text shows every app again, after each item's enabled state is set to
        // match the switch.
        if(filter == null || filter.length() < 1) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Ordered ordered;
                    CheckItem item;
                    for(Iterator<Ordered> iterator = apps.iterator(); iterator.hasNext(); ) {
                        ordered = iterator.next();
                        item = (CheckItem)ordered;
                        item.setEnabled(appLockSwitch.isChecked());
                    }

                    adapter.setItems(apps);
                    adapter.notifyDataSetChanged();
                }
            });

        } else {

            final List<Ordered> list = new ArrayList<Ordered>();

            if (apps != null) {

                Ordered ordered;
                CheckItem item;

                // Null entries and non-CheckItems are skipped; the test is a case-insensitive
                // substring match on the title. Example: "ca" keeps "Camera" and "Calculator" but
                // drops "Maps".
                for (Iterator<Ordered> iterator = apps.iterator(); iterator.hasNext(); ) {
                    ordered = iterator.next();
                    if (ordered != null && ordered instanceof CheckItem) {
                        item = (CheckItem) ordered;
                        if (item.getTitle().toUpperCase().contains(filter.toUpperCase()))
                            list.add(ordered);
                    }
                }
            }


            // The adapter gets the new list, so apps itself is left untouched by filtering.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setItems(list);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void dismiss() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Counts checked CheckItems in the full list only while "app_lock_enable" is true.
                // Example: enabled with 5 apps, 2 checked, shows "2"; disabled always shows "0".
                int count = 0;

                if(PreferenceHelper.getBoolean2(getApplicationContext(), "app_lock_enable", false) && apps != null) {

                    for(Iterator<Ordered> iterator = apps.iterator(); iterator.hasNext(); ) {
                        Ordered ordered = iterator.next();
                        if(ordered != null && ordered instanceof CheckItem) {
                            CheckItem item = (CheckItem)ordered;
                            if(item.isChecked()) {
                                count++;
                            }
                        }
                    }
                }

                appLockCount.setText(String.valueOf(count));

                // This is the only place the switch is enabled after setupViews disabled it.
                appLockSwitch.setEnabled(true);
            }
        });
    }
}
