/*
 * Callback interface through which the cleaning model reports to its screen: item lists, cleaned
 * items, progress, errors, results and the end of the scan.
 */
package com.vellevel.securitytoday.fileclean.view;

import java.util.List;

import com.vellevel.securitytoday.base.view.ViewCallback;

public interface FileCleanView extends ViewCallback {
    void showProgress(int progress);
    void showError(int errorCode, String message);
    void onItemCleaned(com.e.a.a_2.b_2 cleanItem);
    void showResult(String result, String message);
    void showItems(List<com.e.a.a_2.b_2> cleanItems);
    void onScanFinished();
}
