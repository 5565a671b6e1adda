package com.vellevel.securitytoday.base;

import android.provider.Settings;

/**
 * Opens the system usage access settings, where the user grants the app usage access, and
 * closes; the calling screen reloads when it resumes.
 */
public class UsageStats extends Accessibility {

    @Override
    protected String getSettingsAction() {
        return Settings.ACTION_USAGE_ACCESS_SETTINGS;
    }
}
