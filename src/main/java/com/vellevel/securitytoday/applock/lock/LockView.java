/*
 * A view callback that can also be told to dismiss itself.
 */
package com.vellevel.securitytoday.applock.lock;

import com.vellevel.securitytoday.base.view.ViewCallback;

public interface LockView extends ViewCallback {

    void dismiss();
}
