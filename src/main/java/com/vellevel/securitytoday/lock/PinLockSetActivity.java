/*
 * Two-step PIN setup screen: the user enters a PIN on a number pad, then enters it again to
 * confirm. The step comes from the extra_lock_set_flag extra and moves between an entry step and a
 * confirm step through the left and right buttons, with updateUi redrawing the labels for each
 * step. A matching confirmation returns the lock with SUCCESS status, the SHA-1 of the PIN as its
 * password, the PIN's length and the fingerprint checkbox state as its active flag. Going back
 * returns the lock with CANCEL status and RESULT_CANCELED.
 */
package com.vellevel.securitytoday.lock;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.ajalt.reprint.core.Reprint;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.activity.BaseActivity;
import com.vellevel.securitytoday.ui.widget.NumberPad;
import com.vellevel.securitytoday.ui.widget.PinEditBox;
import com.vellevel.securitytoday.util.FileHasher;
import com.vellevel.securitytoday.util.SecurityLog;

public class PinLockSetActivity extends BaseActivity {
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.header_img)
    ImageView headerImg;
    @Bind(R.id.pin_box)
    PinEditBox pinBox;
    @Bind(R.id.number_pad)
    NumberPad numberPad;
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
     * The PIN typed at an entry step, which is compared with the box's contents at the following
     * confirm step.
     */
    private String firstPin;
    /**
     * Taken from the extra_lock extra, or created fresh, then filled in and returned as the
     * result.
     */
    private PinLock pinLock;

    /**
     * The main and backup steps form two entry-then-confirm pairs that run the same code; they
     * differ only in their titles and texts and in that the backup steps hide the fingerprint
     * panel.
     */
    public enum SetupStep {
        SetPin(R.string.pin_lock_set_title),
        ConfirmSetPin(R.string.pin_lock_set_title),
        SetBackupPin(R.string.pin_lock_set_backup_pin_title),
        ConfirmSetBackupPin(R.string.pin_lock_set_backup_pin_title);

        public final int title;

        SetupStep(int title) {
            this.title = title;
        }

        public int getTitle() {
            return title;
        }
    }

    /**
     * Both buttons and updateUi switch on this value, so each transition sets it before calling
     * updateUi.
     */
    private SetupStep step;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pin_lock_set_layout);
        // Binding has to come after setContentView, because the views are looked up in the
        // inflated layout.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // setStatusBarColor exists only from API 21, so the call is guarded by the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.sunny_01));
        }

        if (getIntent().hasExtra("extra_lock_set_flag")) {
            step = (SetupStep)getIntent().getSerializableExtra("extra_lock_set_flag");
        }
        if (getIntent().hasExtra("extra_lock")) {
            pinLock = (PinLock) getIntent().getSerializableExtra("extra_lock");
        }
        // The fallback means that onBackPressed and the success path always have a lock to put in
        // the result.
        if (pinLock == null) {
            pinLock = new PinLock();
        }
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (step) {
                    case SetPin:
                        // finish() is called without setResult here, so the caller receives the
                        // platform default of RESULT_CANCELED with no data, unlike the CANCEL lock
                        // that onBackPressed sends.
                        finish();
                        break;
                    case ConfirmSetPin:
                        // firstPin is kept, but updateUi clears the box, so the PIN is typed again
                        // at the entry step and replaces it.
                        step = SetupStep.SetPin;
                        updateUi();
                        break;
                    case SetBackupPin:
                        onBackPressed();
                        break;
                    case ConfirmSetBackupPin:
                        step = SetupStep.SetBackupPin;
                        updateUi();
                        break;
                }
            }
        });
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (step) {
                    case SetPin:
                        firstPin = pinBox.getPin();
                        step = SetupStep.ConfirmSetPin;
                        updateUi();
                        break;
                    case ConfirmSetPin:
                        // For example, a confirmed PIN of 1234 gives pinLength 4 and stores
                        // getSha1String("1234", false) as the password, so the digits themselves
                        // are never put in the result.
                        if (firstPin.equals(pinBox.getPin())) {
                            if (pinLock != null) {
                                Intent result = new Intent();
                                pinLock.setStatus(BaseLock.LockStatus.SUCCESS);
                                pinLock.setPinLength(firstPin.length());
                                pinLock.setPassword(FileHasher.getSha1String(firstPin, false));
                                pinLock.setActive(usedFingerPrint.isChecked());
                                result.putExtra("extra_lock", pinLock);
                                setResult(RESULT_OK, result);
                            }
                            finish();

                        } else {
                            // On a mismatch the error text stays visible for 2000 ms; the delayed
                            // updateUi then restores the confirm prompt and clears the box. The
                            // step and firstPin do not change, so only the confirmation has to be
                            // typed again.
                            lockDesc.setText(R.string.pin_lock_set_not_match_pin);
                            // The Handler is created during a click, so it is tied to the main
                            // looper and the delayed updateUi runs on the UI thread.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateUi();
                                }
                            }, 2000);
                        }
                        break;
                    case SetBackupPin:
                        firstPin = pinBox.getPin();
                        step = SetupStep.ConfirmSetBackupPin;
                        updateUi();
                        break;
                    case ConfirmSetBackupPin:
                        // Produces exactly the same result as ConfirmSetPin; nothing in the
                        // returned lock records that a backup PIN was set.
                        if (firstPin.equals(pinBox.getPin())) {
                            if (pinLock != null) {
                                Intent result = new Intent();
                                pinLock.setStatus(BaseLock.LockStatus.SUCCESS);
                                pinLock.setPinLength(firstPin.length());
                                pinLock.setPassword(FileHasher.getSha1String(firstPin, false));
                                pinLock.setActive(usedFingerPrint.isChecked());
                                result.putExtra("extra_lock", pinLock);
                                setResult(RESULT_OK, result);
                            }
                            finish();
                        } else {
                            lockDesc.setText(R.string.pin_lock_set_not_match_pin);
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateUi();
                                }
                            }, 2000);
                        }
                        break;
                }
            }
        });

        // The panel is shown only when the device has fingerprint hardware and at least one
        // fingerprint is enrolled. Tapping the text toggles the checkbox as well, so the label
        // acts as part of the control.
        if (Reprint.isHardwarePresent() && Reprint.hasFingerprintRegistered()) {
            fingerPrintPanel.setVisibility(View.VISIBLE);
            usedFingerPrintText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    usedFingerPrint.setChecked(!usedFingerPrint.isChecked());
                }
            });

        } else {
            fingerPrintPanel.setVisibility(View.GONE);
        }

        // The delete key removes the last digit and every other key appends its string; PIN
        // changes then reach the listener below through pinBox.
        numberPad.setOnKeyPressListener(new NumberPad.OnKeyPressListener() {
            @Override
            public void onKeyPress(NumberPad.Key key) {
                if (key == NumberPad.Key.KEY_DELETE) {
                    pinBox.deleteDigit();
                } else {
                    pinBox.appendDigit(key.getStr());
                }
                SecurityLog.debug("onPressed()");
            }
        });
        pinBox.setOnPinChangeListener(new PinEditBox.OnPinChangeListener() {
            @Override
            public void onPinChanged(String pin) {
                // The right button is enabled only from four digits on, which sets the shortest
                // accepted PIN at 4; a null PIN keeps it disabled.
                if (pin != null && pin.length() >= 4) {
                    mRightButton.setEnabled(true);
                } else {
                    mRightButton.setEnabled(false);
                }
            }
        });

        // Draws the starting step once every listener is in place.
        updateUi();
    }

    /**
     * Also reached from the toolbar's up button and from the left button at SetBackupPin. The lock
     * is marked CANCEL and attached before super finishes the activity.
     */
    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        pinLock.setStatus(BaseLock.LockStatus.CANCEL);
        result.putExtra("extra_lock", pinLock);
        setResult(RESULT_CANCELED, result);
        super.onBackPressed();
    }

    /**
     * The box is cleared on every redraw, including the delayed one after a mismatch. The main
     * steps do not change the fingerprint panel's visibility, so the choice made in onCreate still
     * applies to them.
     */
    private void updateUi() {
        setTitle(step.getTitle());
        pinBox.clear();

        switch (step) {
            case SetPin:
                mLeftButton.setText(R.string.cancel);
                mRightButton.setText(R.string.next);
                mRightButton.setEnabled(false);
                lockDesc.setText(R.string.pin_lock_set_input_pin);
                break;
            case ConfirmSetPin:
                mLeftButton.setText(R.string.previous);
                mRightButton.setText(R.string.confirm);
                mRightButton.setEnabled(false);
                lockDesc.setText(R.string.pin_lock_set_confirm_pin);
                break;
            case SetBackupPin:
                mLeftButton.setText(R.string.cancel);
                mRightButton.setText(R.string.next);
                mRightButton.setEnabled(false);
                lockDesc.setText(R.string.pin_lock_set_input_pin);
                fingerPrintPanel.setVisibility(View.GONE);
                break;
            case ConfirmSetBackupPin:
                mLeftButton.setText(R.string.previous);
                mRightButton.setText(R.string.confirm);
                mRightButton.setEnabled(false);
                lockDesc.setText(R.string.pin_lock_set_confirm_backup_pin);
                fingerPrintPanel.setVisibility(View.GONE);
                break;
        }
    }
}
