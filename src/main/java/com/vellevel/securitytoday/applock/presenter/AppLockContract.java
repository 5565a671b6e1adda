/*
 * Presenter contract for the app lock screen, adding nothing to StatusPresenter.
 */
package com.vellevel.securitytoday.applock.presenter;

import com.vellevel.securitytoday.base.presenter.StatusPresenter;

public interface AppLockContract extends StatusPresenter {
}
