/*
 * Uses ButterKnife to bind an AppManagement activity's toolbar view to its toolbar field and sets
 * that field back to null on unbind.
 */
package com.vellevel.securitytoday.appmanagement;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;

public class AppManagement$$ViewBinder<T extends AppManagement> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the layout has no R.id.toolbar, and the string names the field in
    // that error.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
  }
}
