/*
 * Connects the AppMemory fragment's fields to views found in an inflated layout, and clears them
 * again. bind looks each id up in the source through the finder. For fields with a specific widget
 * type, it passes the view through castView so it matches the field's declared type. unbind sets
 * the same sixteen fields back to null. Each id and field pair here has to agree with the matching
 * @Bind annotation in AppMemory.
 */
package com.vellevel.securitytoday.appmanagement.fragment;

import android.view.View;

import com.vellevel.securitytoday.R;

public class AppMemory$$ViewBinder<T extends com.vellevel.securitytoday.appmanagement.fragment.AppMemory> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * ButterKnife's findRequiredView throws when an id is not in the source, and its message
   * includes the quoted field text. Binding stops at the first missing id, so the fields after it
   * stay unset.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerview, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.search_text, "field 'searchText'");
    target.searchText = finder.castView(view, R.id.search_text, "field 'searchText'");
    view = finder.findRequiredView(source, R.id.search_button, "field 'searchButton'");
    target.searchButton = finder.castView(view, R.id.search_button, "field 'searchButton'");
    // header, stickyHeader and emptyView are declared as plain View, so the found view is assigned
    // directly with no castView step.
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = view;
    view = finder.findRequiredView(source, R.id.sticky_header, "field 'stickyHeader'");
    target.stickyHeader = view;
    // Each of the three rank rows repeats the same name, duration and icon trio. The icon is cast
    // to ImageView and the other two to TextView.
    view = finder.findRequiredView(source, R.id.rank1_name, "field 'rank1name'");
    target.rank1name = finder.castView(view, R.id.rank1_name, "field 'rank1name'");
    view = finder.findRequiredView(source, R.id.rank1_duration, "field 'rank1duration'");
    target.rank1duration = finder.castView(view, R.id.rank1_duration, "field 'rank1duration'");
    view = finder.findRequiredView(source, R.id.rank1_icon_image, "field 'rank1icon'");
    target.rank1icon = finder.castView(view, R.id.rank1_icon_image, "field 'rank1icon'");
    view = finder.findRequiredView(source, R.id.rank2_name, "field 'rank2name'");
    target.rank2name = finder.castView(view, R.id.rank2_name, "field 'rank2name'");
    view = finder.findRequiredView(source, R.id.rank2_duration, "field 'rank2duration'");
    target.rank2duration = finder.castView(view, R.id.rank2_duration, "field 'rank2duration'");
    view = finder.findRequiredView(source, R.id.rank2_icon_image, "field 'rank2icon'");
    target.rank2icon = finder.castView(view, R.id.rank2_icon_image, "field 'rank2icon'");
    view = finder.findRequiredView(source, R.id.rank3_name, "field 'rank3name'");
    target.rank3name = finder.castView(view, R.id.rank3_name, "field 'rank3name'");
    view = finder.findRequiredView(source, R.id.rank3_duration, "field 'rank3duration'");
    target.rank3duration = finder.castView(view, R.id.rank3_duration, "field 'rank3duration'");
    view = finder.findRequiredView(source, R.id.rank3_icon_image, "field 'rank3icon'");
    target.rank3icon = finder.castView(view, R.id.rank3_icon_image, "field 'rank3icon'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
  }

  /**
   * Nulls every field that bind assigned, so the target no longer references these views; a later
   * bind call fills them again.
   */
  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.searchText = null;
    target.searchButton = null;
    target.header = null;
    target.stickyHeader = null;
    target.rank1name = null;
    target.rank1duration = null;
    target.rank1icon = null;
    target.rank2name = null;
    target.rank2duration = null;
    target.rank2icon = null;
    target.rank3name = null;
    target.rank3duration = null;
    target.rank3icon = null;
    target.emptyView = null;
    target.swipeRefreshLayout = null;
  }
}
