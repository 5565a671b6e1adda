package com.vellevel.securitytoday.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Opens the system accessibility settings, where the user turns the app's service on, and
 * closes; the calling screen goes on when it resumes.
 */
public class Accessibility extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getSettingsAction());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    protected String getSettingsAction() {
        return Settings.ACTION_ACCESSIBILITY_SETTINGS;
    }
}
