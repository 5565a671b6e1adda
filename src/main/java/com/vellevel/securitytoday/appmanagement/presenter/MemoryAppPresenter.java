/*
 * Adds refresh() to the StatusPresenter contract; MemoryAppPresenterImpl answers it by reloading
 * the running apps.
 */
package com.vellevel.securitytoday.appmanagement.presenter;

import com.vellevel.securitytoday.base.presenter.StatusPresenter;

public interface MemoryAppPresenter extends StatusPresenter {
    void refresh();
}
