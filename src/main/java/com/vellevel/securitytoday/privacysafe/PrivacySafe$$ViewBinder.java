/*
 * Binds PrivacySafe's toolbar and vault list from the source by id, with findRequiredView
 * rejecting a missing view, and clears both fields on unbind.
 */
package com.vellevel.securitytoday.privacysafe;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;

public class PrivacySafe$$ViewBinder<T extends com.vellevel.securitytoday.privacysafe.PrivacySafe> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.vault_list, "field 'itemList'");
    target.itemList = finder.castView(view, R.id.vault_list, "field 'itemList'");
  }

  /**
   * unbind nulls exactly the two fields that bind sets.
   */
  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.itemList = null;
  }
}
