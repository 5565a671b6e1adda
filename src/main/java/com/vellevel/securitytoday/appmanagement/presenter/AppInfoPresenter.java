/*
 * Contract for loading one package's details into an AppListView; call attachView before
 * loadAppInfo.
 */
package com.vellevel.securitytoday.appmanagement.presenter;

import android.content.Context;

import com.vellevel.securitytoday.appmanagement.view.AppListView;

public interface AppInfoPresenter {
    void attachView(AppListView view);
    void loadAppInfo(Context context, String packageName);
}
