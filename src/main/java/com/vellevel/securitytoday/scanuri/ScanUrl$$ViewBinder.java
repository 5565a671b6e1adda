/*
 * Connects the ScanUrl screen's toolbar, recycler view and button fields to the views with the
 * matching layout ids, and clears those fields again when the screen is unbound.
 */
package com.vellevel.securitytoday.scanuri;

import android.view.View;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;

// Generated code from Butter Knife. Do not modify!
public class ScanUrl$$ViewBinder<T extends ScanUrl> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup fails if its id is absent from source, so all three views must exist in
   * the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'pullToZoomRecyclerView'");
    target.pullToZoomRecyclerView = finder.castView(view, R.id.recyclerview, "field 'pullToZoomRecyclerView'");
    view = finder.findRequiredView(source, R.id.button, "field 'button'");
    target.button = finder.castView(view, R.id.button, "field 'button'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.pullToZoomRecyclerView = null;
    target.button = null;
  }
}
