/*
 * Fills the fields of an AppSize view with its views. These are the sticky-header list, the search
 * field and button, the header and sticky header, three ranked rows, the pull-to-refresh container
 * and the empty-state view. bind looks up each view by id in the source. Fields with a specific
 * type get a cast, and plain View fields are stored directly. unbind sets the same sixteen fields
 * back to null.
 */
package com.vellevel.securitytoday.appmanagement.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.ui.widget.StickyHeaderRecyclerView;

public class AppSize$$ViewBinder<T extends com.vellevel.securitytoday.appmanagement.fragment.AppSize> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so the source must contain all sixteen ids. The first missing id
   * stops binding with an error that names its field, and the fields after it stay unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'mRecyclerView'");
    target.mRecyclerView = (StickyHeaderRecyclerView) finder.castView(view, R.id.recyclerview, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.search_text, "field 'searchText'");
    target.searchText = (EditText) finder.castView(view, R.id.search_text, "field 'searchText'");
    view = finder.findRequiredView(source, R.id.search_button, "field 'searchButton'");
    target.searchButton = (ImageButton) finder.castView(view, R.id.search_button, "field 'searchButton'");
    // header, stickyHeader and emptyView are declared as plain View. No cast is applied, so a view
    // of any type with these ids is accepted.
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = view;
    view = finder.findRequiredView(source, R.id.sticky_header, "field 'stickyHeader'");
    target.stickyHeader = view;
    // These are the same rank ids AppRank binds. The AppSize layout therefore needs its own views
    // carrying them.
    view = finder.findRequiredView(source, R.id.rank1_name, "field 'rank1name'");
    target.rank1name = (TextView) finder.castView(view, R.id.rank1_name, "field 'rank1name'");
    view = finder.findRequiredView(source, R.id.rank1_duration, "field 'rank1duration'");
    target.rank1duration = (TextView) finder.castView(view, R.id.rank1_duration, "field 'rank1duration'");
    view = finder.findRequiredView(source, R.id.rank1_icon_image, "field 'rank1icon'");
    target.rank1icon = (ImageView) finder.castView(view, R.id.rank1_icon_image, "field 'rank1icon'");
    view = finder.findRequiredView(source, R.id.rank2_name, "field 'rank2name'");
    target.rank2name = (TextView) finder.castView(view, R.id.rank2_name, "field 'rank2name'");
    view = finder.findRequiredView(source, R.id.rank2_duration, "field 'rank2duration'");
    target.rank2duration = (TextView) finder.castView(view, R.id.rank2_duration, "field 'rank2duration'");
    view = finder.findRequiredView(source, R.id.rank2_icon_image, "field 'rank2icon'");
    target.rank2icon = (ImageView) finder.castView(view, R.id.rank2_icon_image, "field 'rank2icon'");
    view = finder.findRequiredView(source, R.id.rank3_name, "field 'rank3name'");
    target.rank3name = (TextView) finder.castView(view, R.id.rank3_name, "field 'rank3name'");
    view = finder.findRequiredView(source, R.id.rank3_duration, "field 'rank3duration'");
    target.rank3duration = (TextView) finder.castView(view, R.id.rank3_duration, "field 'rank3duration'");
    view = finder.findRequiredView(source, R.id.rank3_icon_image, "field 'rank3icon'");
    target.rank3icon = (ImageView) finder.castView(view, R.id.rank3_icon_image, "field 'rank3icon'");
    // A view with this id that is not a support-library SwipeRefreshLayout fails the cast, with an
    // error naming the field.
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = view;
  }

  /**
   * Nulls every field bind set. If AppSize touches these views after this, for example in
   * showTopRanks or refreshList, it reaches a null field.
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
    target.swipeRefreshLayout = null;
    target.emptyView = null;
  }
}
