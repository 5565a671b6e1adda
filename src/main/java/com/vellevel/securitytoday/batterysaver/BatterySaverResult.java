/*
 * Shows the outcome of a battery save: it fills a card list through a CleanManager and writes a
 * message chosen by the extra_result_type extra of the starting intent. onCreate sets up the
 * toolbar and status bar, then setUpList builds the adapter, hands it to a CleanManager, starts
 * that manager and shows the message. The screen closes when the close button is pressed or when
 * the CleanManager reports that its animation has ended.
 */
package com.vellevel.securitytoday.batterysaver;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import c.a.a.a.c_2;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.common.clean.CleanManager;
import com.vellevel.securitytoday.base.activity.BaseActivity;
import com.vellevel.securitytoday.base.adapter.CardRecyclerAdapter;
import com.vellevel.securitytoday.ui.widget.RippleLayout;

public class BatterySaverResult extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.recyclerview)
    RecyclerView recyclerView;
    @Bind(R.id.close_button)
    RippleLayout closeButton;
    @Bind(R.id.header)
    View header;
    @Bind(R.id.result_text)
    TextView resultText;

    private CleanManager resultLoader;
    private CardRecyclerAdapter resultAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_saver_result_layout);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        setTitle(R.string.battery_saver_result_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BatterySaverResult.this.onBackPressed();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = BatterySaverResult.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(BatterySaverResult.this.getResources().getColor(R.color.sunny_01));
        }

        setUpList(savedInstanceState);
    }

    private void setUpList(Bundle savedInstanceState) {
        RecyclerView.ItemAnimator itemAnimator = new c_2();
        itemAnimator.setAddDuration(300);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        resultAdapter = new CardRecyclerAdapter(getApplicationContext());
        recyclerView.setAdapter(resultAdapter);

        // The manager is given its mode, the adapter and the end listener before start is called.
        resultLoader = new CleanManager(getApplicationContext());
        resultLoader.setMode(1);
        resultLoader.setAdapter(resultAdapter);
        // When the manager's animation ends, the activity finishes itself, so the screen closes
        // without any user action.
        resultLoader.setAnimationEndListener(new CleanManager.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                finish();
            }
        });
        resultLoader.start();

        // The message is set right after start, without waiting for the manager to finish.
        showResultMessage();
    }

    /**
     * Type 1 shows extra_saved_apps as a count, and only if that extra is present; type 2 shows a
     * fixed already-saved message; a missing extra or any other type leaves resultText as the
     * layout set it. Example: type 1 with extra_saved_apps 4 formats
     * battery_saver_result_saved_apps with 4.
     */
    private void showResultMessage() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("extra_result_type")) {
            int type = extras.getInt("extra_result_type");
            switch (type) {
                case 1:
                    if (extras != null && extras.containsKey("extra_saved_apps")) {
                        int savedCount = extras.getInt("extra_saved_apps");
                        resultText.setText(getString(R.string.battery_saver_result_saved_apps, savedCount));
                    }
                    break;
                case 2:
                    resultText.setText(R.string.battery_saver_result_already_saved);
                    break;
            }
        }
    }
}
