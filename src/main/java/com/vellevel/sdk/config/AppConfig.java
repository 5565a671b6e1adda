package com.vellevel.sdk.config;

import android.os.Bundle;

import com.vellevel.sdk.network.ApiClient;

/**
 * The app's server and key settings. Nothing hands them in, so they come from Java system
 * properties, read at each use, with built-in defaults:
 * security.server.url (API, download and licence server; default a loopback address),
 * security.hmac.key (request HMAC key), security.app.key (a set app key is sent instead of the
 * APK's SHA-1, and turns on the engine's debug log), security.event.menu (shows the event page).
 */
public class AppConfig {

    private static AppConfig instance;

    private boolean eventMenuEnabled = Boolean.getBoolean("security.event.menu");
    private String deviceKey;
    private final ApiClient.Options options = new ApiClient.Options();

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public boolean isTestMode() {
        return getAppKey() != null;
    }

    public boolean isAppKeyEnabled() {
        return isTestMode();
    }

    public boolean hasCustomAppKey() {
        return isTestMode();
    }

    public String getTestAppKey() {
        return getAppKey();
    }

    public String getAppKey() {
        return System.getProperty("security.app.key");
    }

    public String getCustomAppKey() {
        return getAppKey();
    }

    /** The API base, without a trailing slash. */
    public String getApiUrl() {
        String url = System.getProperty("security.server.url", "http://127.0.0.1:8480");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public String getServerUrl() {
        return getApiUrl();
    }

    /** Only its scheme and authority are used. */
    public String getDownloadUrl() {
        return getApiUrl();
    }

    /** Set by DeviceKeyProvider once it has read the device. */
    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getHmacKey() {
        return System.getProperty("security.hmac.key", "");
    }

    public String getHmacSecret() {
        return getHmacKey();
    }

    public ApiClient.Options getSslOption() {
        return options;
    }

    public ApiClient.Options getRequestConfig() {
        return options;
    }

    public boolean getEventMenuEnabled() {
        return eventMenuEnabled;
    }

    public void saveState(Bundle outState) {
        outState.putBoolean("app_config_event_menu", eventMenuEnabled);
        outState.putString("app_config_device_key", deviceKey);
    }

    public void restoreState(Bundle savedState) {
        if (savedState != null) {
            eventMenuEnabled = savedState.getBoolean("app_config_event_menu", eventMenuEnabled);
            if (savedState.getString("app_config_device_key") != null) {
                deviceKey = savedState.getString("app_config_device_key");
            }
        }
    }
}
