/*
 * Marker type for the URL scan presenter, adding nothing to StatusPresenter.
 */
package com.vellevel.securitytoday.scanuri.presenter;

import com.vellevel.securitytoday.base.presenter.StatusPresenter;

public interface ScanUriPresenter extends StatusPresenter {
}
