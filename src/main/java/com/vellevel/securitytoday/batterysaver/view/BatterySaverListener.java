/*
 * Callbacks a battery saver screen receives: progress with a detail text, the list of Task
 * results, and a finish signal.
 */
package com.vellevel.securitytoday.batterysaver.view;

import com.vellevel.securitytoday.base.view.ViewCallback;
import com.vellevel.securitytoday.util.Task;

import java.util.ArrayList;

public interface BatterySaverListener extends ViewCallback {

    void onProgress(int progress, String detail);

    void onResults(ArrayList<Task> tasks);

    void onFinished();
}
