/*
 * Builds an AppInfo for one package and copies its label, version, icon, install date and usage
 * list into the attached view.
 */
package com.vellevel.securitytoday.appmanagement.presenter;

import android.content.Context;

import com.vellevel.securitytoday.appmanagement.info.AppInfo;
import com.vellevel.securitytoday.appmanagement.view.AppListView;

public class AppInfoPresenterImpl implements AppInfoPresenter {

    AppListView view = null;
    AppInfo appInfo = null;
    Context context = null;

    @Override
    public void attachView(AppListView view) {
        this.view = view;
    }

    @Override
    public void loadAppInfo(Context context, String packageName) {
        this.context = context;

        // Without an attached view, the context is still stored but nothing is loaded.
        if( view == null ) return;

        // AppInfo runs its package lookups and 24 usage queries in its constructor, so this call
        // blocks the current thread until they finish. Values for a package that is not found
        // reach the view as null.
        appInfo = new AppInfo(context, packageName);

        view.setTitle( appInfo.getAppLabel() );
        view.setDescription( appInfo.getVersionName() );
        view.setIcon( appInfo.getAppIcon() );
        view.setFooter( appInfo.getInstallDate() );

        view.setItems( appInfo.getUsage() );
    }
}
