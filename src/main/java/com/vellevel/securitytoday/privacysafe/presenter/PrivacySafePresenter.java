/*
 * Presenter contract for the privacy safe screen, adding a stats load.
 */
package com.vellevel.securitytoday.privacysafe.presenter;

import com.vellevel.securitytoday.base.presenter.StatusPresenter;

public interface PrivacySafePresenter extends StatusPresenter {
    void loadStats();
}
