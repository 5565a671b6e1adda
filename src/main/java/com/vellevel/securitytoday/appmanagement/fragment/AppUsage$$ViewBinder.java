/*
 * Connects AppUsage to its layout through ButterKnife. bind looks up nine views by id in the
 * source, casts the typed ones to their field types, and assigns header, stickyHeader and
 * emptyView as plain View. Each lookup goes through findRequiredView, so a missing id fails the
 * bind with the quoted field name instead of leaving a field null. unbind sets all nine fields
 * back to null.
 */
package com.vellevel.securitytoday.appmanagement.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.ui.widget.StickyHeaderRecyclerView;

@SuppressWarnings("unchecked")
public class AppUsage$$ViewBinder<T extends AppUsage> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.recyclerview, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.recyclerview, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.search_text, "field 'searchText'");
        target.searchText = finder.castView(view, R.id.search_text, "field 'searchText'");
        view = finder.findRequiredView(source, R.id.search_button, "field 'searchButton'");
        target.searchButton = finder.castView(view, R.id.search_button, "field 'searchButton'");
        // header, stickyHeader and emptyView need no cast, because their fields are declared as
        // View.
        view = finder.findRequiredView(source, R.id.header, "field 'header'");
        target.header = view;
        view = finder.findRequiredView(source, R.id.sticky_header, "field 'stickyHeader'");
        target.stickyHeader = view;
        view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
        view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
        target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
        view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
        view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
        target.emptyView = view;
    }

    /**
     * Nulls every field that bind set, so the fragment no longer reaches detached views through
     * them.
     */
    @Override public void unbind(T target) {
        target.mRecyclerView = null;
        target.searchText = null;
        target.searchButton = null;
        target.header = null;
        target.stickyHeader = null;
        target.viewPager = null;
        target.tabLayout = null;
        target.swipeRefreshLayout = null;
        target.emptyView = null;
    }
}
