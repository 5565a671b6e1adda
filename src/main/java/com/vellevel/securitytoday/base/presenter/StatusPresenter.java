/*
 * Lifecycle calls a status presenter receives from its screen: attachView, start2, resume and
 * stop.
 */
package com.vellevel.securitytoday.base.presenter;

import android.content.Context;

import com.vellevel.securitytoday.base.view.ViewCallback;

public interface StatusPresenter {

    void attachView(ViewCallback viewCall);

    void resume(Context context);
    void stop();
    void start2(Context context);
}
