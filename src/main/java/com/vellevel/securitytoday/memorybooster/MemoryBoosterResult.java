/*
 * Shows the result of a memory clean. onCreate inflates the layout, binds the views and sets up
 * the toolbar and close button. It then attaches a BoosterPresenter with this activity as its view
 * and builds the card list. initRecyclerView shares one item list with the adapter, sizes the zoom
 * header, tints the status bar and starts a CleanManager animation that closes the screen when it
 * ends. It then calls updateHeader, which fills the header's circular gauge and caption from the
 * optimized-memory extra and the current used-memory percentage.
 */
package com.vellevel.securitytoday.memorybooster;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.common.clean.CleanManager;
import com.vellevel.securitytoday.base.activity.BaseActivity;
import com.vellevel.securitytoday.base.adapter.BasicCardAdapter;
import com.vellevel.securitytoday.base.item.Ordered;
import com.vellevel.securitytoday.memorybooster.cleaner.MemoryCleaner;
import com.vellevel.securitytoday.memorybooster.presenter.BoosterPresenter;
import com.vellevel.securitytoday.memorybooster.presenter.BoosterPresenterImpl;
import com.vellevel.securitytoday.memorybooster.view.MemoryBoosterView;
import com.vellevel.securitytoday.ui.widget.PullToZoomRecyclerView;
import com.vellevel.securitytoday.ui.widget.RippleLayout;
import com.vellevel.securitytoday.util.FontLoader;

import java.util.ArrayList;
import java.util.List;

public class MemoryBoosterResult extends BaseActivity implements MemoryBoosterView {
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.close)
    RippleLayout close;
    @Bind(R.id.recyclerview)
    PullToZoomRecyclerView pullToZoomRecyclerView;

    private BasicCardAdapter adapter;
    private List<Ordered> items;
    private CleanManager animator;
    BoosterPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memory_booster_result_layout);

        // Binding has to run before setSupportActionBar, because toolbar and close stay null until
        // ButterKnife fills them from the inflated layout.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        setTitle(R.string.booster_result_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The navigation arrow takes the normal back path, while the close button below ends the
        // activity directly with finish.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The view is attached before start2, so the presenter already has this activity to report
        // to when it starts.
        presenter = new BoosterPresenterImpl();
        presenter.attachView(this);
        presenter.start2(getApplicationContext());

        initRecyclerView(savedInstanceState);
    }

    private void initRecyclerView(Bundle savedInstanceState) {
        // The adapter gets this same list instance, so items added later through the adapter or
        // the CleanManager appear in the cards.
        items = new ArrayList<>();
        adapter = new BasicCardAdapter(getApplicationContext(), items);
        pullToZoomRecyclerView.setAdapterAndLayoutManager(adapter, new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Only the display width is used: the header spans the full screen width, and its height
        // comes from a dimension resource.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayHeight = metrics.heightPixels;
        int displayWidth = metrics.widthPixels;

        AbsListView.LayoutParams headerLayoutParams = new AbsListView.LayoutParams(
                displayWidth, (int) getResources().getDimension(R.dimen.optimize_result_header_height));
        pullToZoomRecyclerView.setHeaderLayoutParams(headerLayoutParams);

        // setStatusBarColor exists only from API 21, and it takes effect only when the window is
        // told to draw the system bar backgrounds, so the flag is added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_background));
        }

        animator = new CleanManager(getApplicationContext());
        animator.setMode(8);
        animator.setAdapter(adapter);
        // When the clean animation ends, the result screen closes itself without any user action.
        animator.setAnimationEndListener(new CleanManager.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                // animation end!
                finish();
            }
        });
        animator.start();

        // This runs after the header layout params are set, because updateHeader reads its views
        // from the header view.
        updateHeader();
    }

    private void updateHeader() {
        View headerView = pullToZoomRecyclerView.getHeaderView();
        CircleProgressView circleProgressView = (CircleProgressView) headerView.findViewById(R.id.circle_progress_view);
        circleProgressView.setTextTypeface(FontLoader.loadTypeface(getApplicationContext(), "fonts/Roboto-Thin.ttf"));
        circleProgressView.setUnitTextTypeface(FontLoader.loadTypeface(getApplicationContext(), "fonts/Roboto-Thin.ttf"));
        circleProgressView.setTextSize((int) getResources().getDimension(R.dimen.circle_progress_view_text_size));
        circleProgressView.setUnitSize((int) getResources().getDimension(R.dimen.circle_progress_view_unit_size));

        // get used memory
        MemoryCleaner memoryCleaner = MemoryCleaner.getInstance();
        // Starting the gauge at 0 makes the later animated call sweep up from empty.
        circleProgressView.setValue(0);

        // If the extra is missing, the value is treated as 0, which takes the already-cleaned
        // branch below.
        double optimizedMemory = getIntent().hasExtra("extra_optimized_memory") ?
                 getIntent().getDoubleExtra("extra_optimized_memory", 0) : 0;

        int usedPercentage = memoryCleaner.getUsedPercent(getApplicationContext());

        TextView optimizeResult = (TextView) headerView.findViewById(R.id.optimize_result);
        optimizeResult.setTypeface(FontLoader.loadTypeface(getApplicationContext(), "fonts/Roboto-Light.ttf"));
        // The freed amount is turned into a percentage of total memory and subtracted, with a
        // floor of 30. For example, 512 freed out of 2048 total gives 25, so a used value of 60
        // shows 35. A used value of 40 gives 15, which is raised to 30.
        if (optimizedMemory > 0) {
            optimizeResult.setText(Formatter.formatShortFileSize(getApplicationContext(),
                    (long) optimizedMemory) + " " + getString(R.string.optimized_memory));
            usedPercentage = usedPercentage - (int)Math.floor(optimizedMemory / (double) memoryCleaner.getTotalMemory(getApplicationContext()) * 100);
            if (usedPercentage < 30) {
                usedPercentage = 30;
            }
        } else {
            optimizeResult.setText(R.string.optimize_already_cleaned);
        }

        // The gauge animates from 0 to the final percentage over 1500 ms.
        circleProgressView.setValueAnimated(usedPercentage, 1500);
    }
}
