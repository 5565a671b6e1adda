/*
 * Connects AppTab to its layout through ButterKnife. bind finds the tab strip and the pager by id
 * in the source view, casts each one to its field type and stores it on the target. unbind sets
 * both fields back to null, so the fragment no longer holds those views.
 */
package com.vellevel.securitytoday.appmanagement.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;

@SuppressWarnings("unchecked")
public class AppTab$$ViewBinder<T extends AppTab> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails the bind with the quoted field name when the id is absent.
        view = finder.findRequiredView(source, R.id.application_manager_tab_item, "field 'tabLayout'");
        target.tabLayout = finder.castView(view, R.id.application_manager_tab_item, "field 'tabLayout'");
        view = finder.findRequiredView(source, R.id.application_manager_viewpager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.application_manager_viewpager, "field 'viewPager'");
    }

    @Override public void unbind(T target) {
        target.tabLayout = null;
        target.viewPager = null;
    }
}
