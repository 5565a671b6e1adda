package com.vellevel.securitytoday.batterysaver.presenter;

import android.content.Context;

import com.vellevel.securitytoday.base.view.ViewCallback;

/**
 * Finds the apps a battery save can stop and hands them to its view.
 */
public interface ProcessScanner {

    void attachView(ViewCallback view);

    /**
     * Starts listening for save results and runs a first scan.
     */
    void start(Context context);

    /**
     * Scans again, replacing the view's list.
     */
    void startScan();

    void stop();
}
