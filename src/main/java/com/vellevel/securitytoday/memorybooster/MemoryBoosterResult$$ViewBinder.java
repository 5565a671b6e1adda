/*
 * Looks up the toolbar, close button and pull-to-zoom list by id in the given source, casts each
 * one to its field type and stores it on the activity. unbind clears the same three fields. Every
 * lookup is required, so a layout without one of these ids fails inside bind, and the message
 * names the field.
 */
package com.vellevel.securitytoday.memorybooster;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.ui.widget.PullToZoomRecyclerView;
import com.vellevel.securitytoday.ui.widget.RippleLayout;

public class MemoryBoosterResult$$ViewBinder<T extends MemoryBoosterResult> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.close, "field 'close'");
    target.close = finder.castView(view, R.id.close, "field 'close'");
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'pullToZoomRecyclerView'");
    target.pullToZoomRecyclerView = finder.castView(view, R.id.recyclerview, "field 'pullToZoomRecyclerView'");
  }

  /**
   * Sets each bound field back to null so the target stops holding the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.close = null;
    target.pullToZoomRecyclerView = null;
  }
}
