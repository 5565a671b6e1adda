/*
 * A two-phase flow kept in the confirming flag. In the draw phase Next copies the last accepted
 * drawing into firstPattern and switches phase. In the confirm phase Confirm stores firstPattern
 * in the lock and compares it with the new drawing: a match returns RESULT_OK with status SUCCESS,
 * a mismatch marks the drawing wrong and waits. Back, the toolbar arrow and Cancel return
 * RESULT_CANCELED with status CANCEL. updateUi resets the drawing and the labels on every phase
 * change.
 */
package com.vellevel.securitytoday.lock;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.ajalt.reprint.core.Reprint;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.patternlock.PatternView;

/**
 * The pattern twin of PinLockSetActivity: draw a pattern of at least 4 dots, draw it again, and
 * return "extra_lock", a PatternLock holding the pattern's hash, as PatternLockActivity compares it.
 */
public class PatternLockSetActivity extends BaseActivity implements PatternView.OnPatternListener {
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.pattern_lock_pattern)
    PatternView patternView;
    @Bind(R.id.lock_desc)
    TextView lockDesc;
    @Bind(R.id.used_fingerprint_text)
    TextView usedFingerPrintText;
    @Bind(R.id.used_fingerprint)
    CheckBox usedFingerPrint;
    @Bind(R.id.finger_print_panel)
    View fingerPrintPanel;
    @Bind(R.id.lock_set_left_btn)
    Button mLeftButton;
    @Bind(R.id.lock_set_right_btn)
    Button mRightButton;

    /**
     * The lock passed in under "extra_lock", else a new PatternLock; it is returned on both
     * success and cancel.
     */
    private PatternLock patternLock;
    private List<PatternView.Cell> firstPattern;
    /**
     * The latest drawing of at least 4 cells, or null after updateUi; the right button is enabled
     * only after a new one is detected.
     */
    private List<PatternView.Cell> drawnPattern;
    private boolean confirming = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pattern_lock_set_layout);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        setTitle(R.string.pattern_lock_set_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.sunny_01));
        }

        if (getIntent().hasExtra("extra_lock")) {
            // getSerializableExtra may still give null, which the next check turns into a new
            // lock.
            patternLock = (PatternLock) getIntent().getSerializableExtra("extra_lock");
        }
        if (patternLock == null) {
            patternLock = new PatternLock();
        }

        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous returns to drawing but keeps firstPattern; the next Next overwrites it.
                if (confirming) {
                    confirming = false;
                    updateUi();
                } else {
                    onBackPressed();
                }
            }
        });
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!confirming) {
                    // Keeps the reference itself; onPatternDetected builds a new list for every
                    // drawing, so later drawings leave it unchanged.
                    firstPattern = drawnPattern;
                    confirming = true;
                    updateUi();
                    return;
                }
                // The first pattern is written into the lock before the comparison, and
                // PatternLock.equals then gets the second drawing's cell list.
                patternLock.setPattern(firstPattern);
                if (patternLock.equals(drawnPattern)) {
                    patternLock.setStatus(BaseLock.LockStatus.SUCCESS);
                    // Active mirrors the fingerprint checkbox; when the panel is hidden nothing
                    // here toggles it, so it keeps its layout state.
                    patternLock.setActive(usedFingerPrint.isChecked());
                    Intent result = new Intent();
                    result.putExtra("extra_lock", patternLock);
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    lockDesc.setText(R.string.pattern_lock_set_not_match_pattern);
                    patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                    // The phase stays confirming, so each redraw is compared with the same first
                    // pattern; Confirm stays off until a new drawing of 4 or more cells.
                    mRightButton.setEnabled(false);
                }
            }
        });

        // Offered only when the device has fingerprint hardware and at least one fingerprint
        // enrolled.
        if (Reprint.isHardwarePresent() && Reprint.hasFingerprintRegistered()) {
            fingerPrintPanel.setVisibility(View.VISIBLE);
            usedFingerPrintText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the label toggles the box as well.
                    usedFingerPrint.setChecked(!usedFingerPrint.isChecked());
                }
            });
        } else {
            fingerPrintPanel.setVisibility(View.GONE);
        }

        patternView.setOnPatternListener(this);

        updateUi();
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        // The cancel result still carries the lock, now with status CANCEL, including a first
        // pattern set by an unmatched Confirm.
        patternLock.setStatus(BaseLock.LockStatus.CANCEL);
        result.putExtra("extra_lock", patternLock);
        setResult(RESULT_CANCELED, result);
        super.onBackPressed();
    }

    private void updateUi() {
        // Clearing the drawing and disabling the right button on each phase change stops a pattern
        // from the previous phase being submitted.
        patternView.clearPattern();
        drawnPattern = null;
        mRightButton.setEnabled(false);
        if (confirming) {
            mLeftButton.setText(R.string.previous);
            mRightButton.setText(R.string.confirm);
            lockDesc.setText(R.string.pattern_lock_set_confirm_pattern);
        } else {
            mLeftButton.setText(R.string.cancel);
            mRightButton.setText(R.string.next);
            lockDesc.setText(R.string.pattern_lock_set_draw_pattern);
        }
    }

    @Override
    public void onPatternStart() {
        // Disables the right button for the whole drawing, until onPatternDetected accepts it.
        mRightButton.setEnabled(false);
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<PatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<PatternView.Cell> pattern) {
        // With fewer than 4 cells the drawing is marked wrong; drawnPattern keeps its old value,
        // but the button stays disabled from onPatternStart.
        if (pattern.size() < 4) {
            patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            return;
        }
        // the view clears its own list when the next drawing starts
        drawnPattern = new ArrayList<PatternView.Cell>(pattern);
        mRightButton.setEnabled(true);
    }
}
