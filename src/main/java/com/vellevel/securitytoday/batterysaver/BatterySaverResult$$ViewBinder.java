/*
 * Finds each BatterySaverResult view by resource id and assigns it to the matching field, casting
 * every view except header to its declared type; unbind nulls the same five fields.
 * findRequiredView raises an error that names the field when an id is absent, so bind needs the
 * result layout already set as content.
 */
package com.vellevel.securitytoday.batterysaver;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.ui.widget.RippleLayout;

public class BatterySaverResult$$ViewBinder<T extends com.vellevel.securitytoday.batterysaver.BatterySaverResult> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerview, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.close_button, "field 'closeButton'");
    target.closeButton = finder.castView(view, R.id.close_button, "field 'closeButton'");
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = view;
    view = finder.findRequiredView(source, R.id.result_text, "field 'resultText'");
    target.resultText = finder.castView(view, R.id.result_text, "field 'resultText'");
  }

  /**
   * Clears every field that bind set, so the target keeps no views once it is unbound.
   */
  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.recyclerView = null;
    target.closeButton = null;
    target.header = null;
    target.resultText = null;
  }
}
