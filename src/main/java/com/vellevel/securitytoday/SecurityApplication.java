package com.vellevel.securitytoday;

import android.app.Application;

import com.github.ajalt.reprint.core.Reprint;

public class SecurityApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Reprint.initialize(this);
    }
}
