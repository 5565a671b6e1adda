/*
 * Binds the Notice activity's toolbar and web view fields to their layout views by id when
 * ButterKnife.bind runs. findRequiredView fails if an id is missing from the layout.
 */
package com.vellevel.securitytoday.notice;

import android.view.View;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;

public class Notice$$ViewBinder<T extends Notice> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.notice_webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.notice_webview, "field 'webView'");
  }

  /**
   * Clears both fields so the activity no longer holds the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.webView = null;
  }
}
