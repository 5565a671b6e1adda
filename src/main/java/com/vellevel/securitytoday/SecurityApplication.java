package com.vellevel.securitytoday;

import android.app.Application;

import com.github.ajalt.reprint.core.Reprint;
import com.vellevel.securitytoday.lock.LockHelper;

public class SecurityApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Reprint.initialize(this);
        // the app-lock watcher again after the process ended or the phone restarted
        LockHelper.refreshWatcher(this);
    }
}
