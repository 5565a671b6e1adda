/*
 * Lets the user enter a backup email address and hands it back to the caller as an activity
 * result. The caller picks one of two modes through an intent extra. The mode changes the button
 * labels, and in modify mode it also prefills the field by decrypting the stored address with the
 * device key. Confirm validates the trimmed text and returns it under extra_email_address with
 * RESULT_OK, while the left button finishes without setting a result.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vellevel.engine.core.DeviceKeyProvider;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.activity.BaseActivity;
import com.vellevel.securitytoday.ui.util.CustomToast;
import com.vellevel.securitytoday.util.AesCipher;
import com.vellevel.securitytoday.util.CommonUtils;
import com.vellevel.securitytoday.util.PreferenceHelper;

import java.io.UnsupportedEncodingException;

public class BackupEmailSetActivity extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.header_img)
    ImageView headerImg;

    @Bind(R.id.desc)
    TextView desc;

    @Bind(R.id.backup_email)
    EditText backupEmail;

    @Bind(R.id.right_btn)
    Button mRightButton;

    @Bind(R.id.left_btn)
    Button mLeftButton;

    /**
     * Defaults to SetBackupEmail, so a launch without the extra shows the skip and confirm labels
     * and an empty field.
     */
    private Mode mode = Mode.SetBackupEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_email_set_layout);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        setTitle(R.string.backup_email_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Status bar colouring needs API 21 (Lollipop); older devices keep their default bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.sunny_01));
        }

        // The extra must hold a serialized Mode; the cast throws if a different Serializable type
        // is stored under this key.
        if (getIntent().hasExtra("extra_backup_email_flag")) {
            mode = (Mode) getIntent().getSerializableExtra("extra_backup_email_flag");
        }

        backupEmail.setPrivateImeOptions("defaultInputmode=english;");

        // Finishing without setResult leaves the result at RESULT_CANCELED, which is what the
        // caller sees for both skip and cancel.
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = backupEmail.getText().toString();
                if (email == null || !CommonUtils.isValidEmail(email.trim())) {
                    CustomToast.makeToast(getApplicationContext(), R.string.backup_email_invalid_email, 0).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("extra_email_address", email.trim());
                    setResult(RESULT_OK, intent);
                    finish();
                }


            }
        });

        // Called last, after mode has been read from the intent, so the labels and prefill match
        // the requested mode.
        updateButtons();
    }

    private void updateButtons() {
        switch (mode) {
            case SetBackupEmail: {
                mLeftButton.setText(R.string.skip);
                mRightButton.setText(R.string.confirm);
                break;
            }
            case ModifyBackupEmail: {
                mLeftButton.setText(R.string.cancel);
                mRightButton.setText(R.string.confirm);
                // The preference holds the encrypted address; a missing or empty value skips
                // decryption and leaves the field empty.
                String savedBackupEmail = PreferenceHelper.getString2(getApplicationContext(), "pref_backup_email", null);
                if(savedBackupEmail != null && savedBackupEmail.length() > 0){
                    String keyString = DeviceKeyProvider.getInstance(getApplicationContext()).getKey();
                    try {
                        // Both the stored string and the device key are turned into UTF-8 bytes
                        // before decryption; a null or empty result leaves the field blank.
                        byte[] decryptedData = AesCipher.decrypt(savedBackupEmail.getBytes("UTF-8"), keyString.getBytes("UTF-8"));
                        if(decryptedData != null && decryptedData.length > 0){
                            String decryptedEmailAddress = new String(decryptedData);

                            backupEmail.setText(decryptedEmailAddress);
                            // Places the cursor after the last character so typing continues at
                            // the end of the prefilled address.
                            backupEmail.setSelection(decryptedEmailAddress.length());
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Chosen by the caller through the extra_backup_email_flag extra; enums are Serializable,
     * which lets the value travel in the intent.
     */
    public enum Mode {
        SetBackupEmail,
        ModifyBackupEmail
    }
}
