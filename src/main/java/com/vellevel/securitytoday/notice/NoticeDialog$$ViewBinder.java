/*
 * Binds the NoticeDialog activity's web view, close button and checkbox fields to their layout
 * views by id when ButterKnife.bind runs. findRequiredView fails if any of the three ids is
 * absent.
 */
package com.vellevel.securitytoday.notice;

import android.view.View;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;

public class NoticeDialog$$ViewBinder<T extends NoticeDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.webview, "field 'webView'");
    view = finder.findRequiredView(source, R.id.button, "field 'button'");
    target.button = finder.castView(view, R.id.button, "field 'button'");
    view = finder.findRequiredView(source, R.id.check_box, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.check_box, "field 'checkBox'");
  }

  /**
   * Nulls all three fields so the activity stops holding the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.webView = null;
    target.button = null;
    target.checkBox = null;
  }
}
