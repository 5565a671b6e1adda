/*
 * Presenter contract for the exception list: lifecycle plus removing one entry or all entries.
 */
package com.vellevel.securitytoday.checkexception.presenter;

import com.vellevel.securitytoday.base.presenter.StatusPresenter;

public interface ExceptionPresenter extends StatusPresenter{
    void deleteByPackage(String packageName);
    void deleteAll();
}
