/*
 * Adds a no-argument refresh() to the StatusPresenter contract.
 */
package com.vellevel.securitytoday.appmanagement.presenter;

import com.vellevel.securitytoday.base.presenter.StatusPresenter;

public interface AppListPresenter extends StatusPresenter {
    void refresh();
}
