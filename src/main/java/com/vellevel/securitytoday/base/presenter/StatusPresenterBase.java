/*
 * Adds nothing to StatusPresenter; DeviceStatusPresenter implements StatusPresenter through it.
 */
package com.vellevel.securitytoday.base.presenter;

public interface StatusPresenterBase extends StatusPresenter {
}
