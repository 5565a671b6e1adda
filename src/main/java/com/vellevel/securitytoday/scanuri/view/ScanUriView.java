/*
 * Callbacks the URL scan presenter uses to report progress values and the final results.
 */
package com.vellevel.securitytoday.scanuri.view;

import com.vellevel.engine.vaccine.ScanResult;
import com.vellevel.securitytoday.base.view.ViewCallback;

import java.util.List;

public interface ScanUriView extends ViewCallback {
    void showResults(List<ScanResult> results);
    void updateProgress(int progress);
}
