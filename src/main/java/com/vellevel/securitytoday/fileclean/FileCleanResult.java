/*
 * Shows the outcome of a file clean. onCreate inflates the layout, binds the views, wires the
 * toolbar and close button, and tints the status bar, then builds the card list. setupList
 * attaches an adapter and passes it to a CleanManager, which starts at once and finishes the
 * activity when its animation ends. showResult then fills in the summary text from the launching
 * intent's extras.
 */
package com.vellevel.securitytoday.fileclean;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.common.clean.CleanManager;
import com.vellevel.securitytoday.base.activity.BaseActivity;
import com.vellevel.securitytoday.base.adapter.CardRecyclerAdapter;
import com.vellevel.securitytoday.ui.widget.RippleLayout;

/**
 * Activity to show the file clean result.
 */
public class FileCleanResult extends BaseActivity {
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.recyclerview) RecyclerView recyclerView;
    @Bind(R.id.close_button) RippleLayout closeButton;
    @Bind(R.id.header) View header;
    @Bind(R.id.result_text) TextView resultText;

    private CardRecyclerAdapter adapter;
    private CleanManager cleaner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_clean_result_layout);
        // Binding has to follow setContentView so the views exist; until then the annotated fields
        // are null.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        setTitle(R.string.file_clean_result_title);
        // getSupportActionBar is usable here because setSupportActionBar ran just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The up arrow goes through onBackPressed, while the close button below finishes the
        // activity directly.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileCleanResult.this.onBackPressed();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileCleanResult.this.finish();
            }
        });
        // setStatusBarColor is only available from Lollipop on, and the color is only drawn when
        // the system-bar-background flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.sunny_01));
        }

        setupList(savedInstanceState);
    }

    private void setupList(Bundle savedInstanceState) {
        c.a.a.a.c_2 animator = new c.a.a.a.c_2();
        animator.setAddDuration(300);
        recyclerView.setItemAnimator(animator);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter = new CardRecyclerAdapter(getApplicationContext());
        recyclerView.setAdapter(adapter);

        // The cleaner is given the same adapter instance that the RecyclerView displays, so both
        // act on one list.
        cleaner = new CleanManager(getApplicationContext());
        cleaner.setMode(1);
        cleaner.setAdapter(adapter);
        cleaner.setAnimationEndListener(new CleanManager.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                FileCleanResult.this.finish();
            }
        });
        cleaner.start();

        showResult();
    }
    private void showResult() {
        Bundle bundle = getIntent().getExtras();
        // Without this extra, the text keeps whatever its layout sets. For example, 1536.0 is
        // truncated to 1536 bytes and formatted as about 1.5 KB.
        if (bundle != null && bundle.containsKey("extra_cleaned_file_size")) {
            double fileSize = bundle.getDouble("extra_cleaned_file_size");
            // Zero or a negative size shows the already-cleaned message instead of a size.
            if (fileSize > 0) {
                resultText.setText(getString(R.string.file_clean_result_cleaned_file_size, Formatter.formatFileSize(getApplicationContext(), (long)fileSize)));
            } else {
                resultText.setText(R.string.file_clean_result_already_cleaned);
            }
        }
    }
}
