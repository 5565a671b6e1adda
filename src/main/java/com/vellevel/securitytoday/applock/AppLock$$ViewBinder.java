/*
 * Connects the AppLock activity's view fields to views in its layout, and clears them again. bind
 * looks up each required view by resource id and casts it to the field's declared type. header and
 * stickyHeader are plain View fields, so they are assigned without the cast. AppLock calls
 * ButterKnife.bind right after setContentView, so every id must already be in the inflated layout.
 */
package com.vellevel.securitytoday.applock;

import android.view.View;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;

public class AppLock$$ViewBinder<T extends AppLock> implements ButterKnife.ViewBinder<T> {

    /**
     * findRequiredView fails with the quoted field description if an id is absent, so a layout
     * missing any of these eight ids breaks AppLock at bind time.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.toolbar = finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        target.mRecyclerView = finder.castView((View) finder.findRequiredView(source, R.id.recyclerview, "field 'mRecyclerView'"), R.id.recyclerview, "field 'mRecyclerView'");
        target.searchText = finder.castView((View) finder.findRequiredView(source, R.id.search_text, "field 'searchText'"), R.id.search_text, "field 'searchText'");
        target.searchButton = finder.castView((View) finder.findRequiredView(source, R.id.search_button, "field 'searchButton'"), R.id.search_button, "field 'searchButton'");
        target.header = (View) finder.findRequiredView(source, R.id.header, "field 'header'");
        target.appLockCount = finder.castView((View) finder.findRequiredView(source, R.id.app_lock_count, "field 'appLockCount'"), R.id.app_lock_count, "field 'appLockCount'");
        target.stickyHeader = (View) finder.findRequiredView(source, R.id.sticky_header, "field 'stickyHeader'");
        target.appLockSwitch = finder.castView((View) finder.findRequiredView(source, R.id.app_lock_switch, "field 'appLockSwitch'"), R.id.app_lock_switch, "field 'appLockSwitch'");
    }

    /**
     * Nulls the same eight fields that bind set, so the activity stops holding on to the views.
     */
    @Override public void unbind(T target) {
        target.toolbar = null;
        target.mRecyclerView = null;
        target.searchText = null;
        target.searchButton = null;
        target.header = null;
        target.appLockCount = null;
        target.stickyHeader = null;
        target.appLockSwitch = null;
    }
}
