/*
 * Start and stop notifications that ResettableTask sends to its attached callback.
 */
package com.vellevel.securitytoday.base.task;

public interface TaskCallback {
    void onStart();
    void onStop();
}
