/*
 * Shows a dialog-styled screen whose content depends on an integer dialog_type extra in the
 * starting intent. onCreate sets the layout, binds the widget fields and only then fills them,
 * because the fields stay null until binding. One case shows the name and icon of a flagged
 * installed app and offers to uninstall it. Another shows a flagged URL result and opens an SMS
 * compose screen for its subject. Any other value leaves the bare layout with no button handlers.
 */
package com.vellevel.securitytoday.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vellevel.engine.vaccine.AppScanResult;
import com.vellevel.engine.vaccine.UrlResult;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.ui.widget.RippleLayout;
import com.vellevel.securitytoday.util.PackageUtils;

public class CustomDialogActivity extends Activity {

    @Bind(R.id.content_layout) LinearLayout contentLayout;
    @Bind(R.id.icon) ImageView icon;
    @Bind(R.id.title) TextView title;
    @Bind(R.id.positive) RippleLayout positive;
    @Bind(R.id.negative) RippleLayout negative;
    @Bind(R.id.negative_text) TextView negativeText;
    @Bind(R.id.positive_text) TextView positiveText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_layout);
        ButterKnife.bind(this);

        setupDialog();
    }

    private void setupDialog() {
        LayoutInflater inflater = this.getLayoutInflater();
        // A missing extra yields 0, which falls to the default branch.
        int dialogType = getIntent().getIntExtra("dialog_type", 0);
        switch (dialogType) {
            // Malicious application detected
            case 1000:
                title.setText(R.string.detected_malware);
                // Inflated with no parent, so it is added to contentLayout below rather than
                // attached here.
                View malwaresDetail = inflater.inflate(R.layout.detected_malwares_detail, null);
                // The intent must carry this serializable extra, since a null result fails at the
                // getSourceDir call below; it is final so the click listener can capture it.
                final AppScanResult appScanResult = (AppScanResult) getIntent().getSerializableExtra("extra_app_av_report");
                PackageInfo packageInfo = PackageUtils.getPackageInfoSafe(getApplicationContext(), appScanResult.getSourceDir());
                PackageManager pm = getPackageManager();
                TextView name = (TextView) malwaresDetail.findViewById(R.id.app_name);
                name.setText(packageInfo.applicationInfo.loadLabel(pm));
                // This local shadows the bound icon field, so the dialog's own icon view is left
                // unchanged in this branch.
                ImageView icon = (ImageView) malwaresDetail.findViewById(R.id.app_icon);
                icon.setBackground(packageInfo.applicationInfo.loadIcon(pm));
                contentLayout.addView(malwaresDetail);
                negativeText.setText(R.string.cancel);
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                positiveText.setText(R.string.confirm);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uninstall uses the scanned result's source directory, the same value
                        // used above to load the package info.
                        PackageUtils.uninstallApplication(getApplicationContext(), appScanResult.getSourceDir());
                        finish();
                    }
                });
                break;
            // Malicious URL detected
            case 1001:
                title.setText(R.string.detected_malicious_url);
                View maliciousUrlDetail = inflater.inflate(R.layout.detected_malicious_url_detail, null);
                final UrlResult urlResult = (UrlResult) getIntent().getSerializableExtra("extra_url_av_report");
                TextView detail = (TextView) maliciousUrlDetail.findViewById(R.id.detail);
                // The detail string takes the result's formatted number as its format argument.
                detail.setText(getString(R.string.detected_malicious_url_detail, urlResult.getFormattedNumber()));
                contentLayout.addView(maliciousUrlDetail);
                negativeText.setText(R.string.close);
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                positiveText.setText(R.string.delete);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        // Opens an activity to send an SMS to the result's subject, then shows the
                        // delete_message toast and closes this screen.
                        intent.setData(Uri.parse("sms:" + urlResult.getSubject()));
                        startActivity(intent);
                        CustomToast.makeToast(CustomDialogActivity.this, R.string.delete_message, Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
                break;
            default:
                break;
        }

    }
}
