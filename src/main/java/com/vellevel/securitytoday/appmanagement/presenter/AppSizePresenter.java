/*
 * Adds refresh() to the StatusPresenter contract; AppSizePresenterImpl answers it by reloading all
 * app sizes.
 */
package com.vellevel.securitytoday.appmanagement.presenter;

import com.vellevel.securitytoday.base.presenter.StatusPresenter;

public interface AppSizePresenter extends StatusPresenter {
    void refresh();
}
