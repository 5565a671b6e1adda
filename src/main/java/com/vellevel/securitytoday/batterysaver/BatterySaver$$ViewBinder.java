/*
 * Looks up each view of a BatterySaver screen by resource id and assigns it to the matching
 * package-visible field, then clears those fields again on unbind. bind must run after the layout
 * is set as content, because findRequiredView raises an error for any id missing from source.
 * castView converts the found view to the field's declared type, while header, stickyHeader and
 * progressStatusBar are plain View fields and are assigned without a cast.
 */
package com.vellevel.securitytoday.batterysaver;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.ui.widget.RippleLayout;
import com.vellevel.securitytoday.ui.widget.StickyHeaderRecyclerView;

public class BatterySaver$$ViewBinder<T extends com.vellevel.securitytoday.batterysaver.BatterySaver> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted description passed with each id names the target field, so a missing or wrongly
   * typed view produces an error that says which field could not be bound.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerview, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.battery_saver_button, "field 'batterySaverButton'");
    target.batterySaverButton = finder.castView(view, R.id.battery_saver_button, "field 'batterySaverButton'");
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = view;
    view = finder.findRequiredView(source, R.id.sticky_header, "field 'stickyHeader'");
    target.stickyHeader = view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.progress_label, "field 'progressLabel'");
    target.progressLabel = finder.castView(view, R.id.progress_label, "field 'progressLabel'");
    view = finder.findRequiredView(source, R.id.available_save_count, "field 'availableSaveCount'");
    target.availableSaveCount = finder.castView(view, R.id.available_save_count, "field 'availableSaveCount'");
    view = finder.findRequiredView(source, R.id.progress_status_bar, "field 'progressStatusBar'");
    target.progressStatusBar = view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
  }

  /**
   * Nulls every field that bind set, so the activity drops its references to the view tree; any
   * later use of those fields on the target meets null.
   */
  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.recyclerView = null;
    target.batterySaverButton = null;
    target.header = null;
    target.stickyHeader = null;
    target.progressBar = null;
    target.progressLabel = null;
    target.availableSaveCount = null;
    target.progressStatusBar = null;
    target.swipeRefreshLayout = null;
  }
}
