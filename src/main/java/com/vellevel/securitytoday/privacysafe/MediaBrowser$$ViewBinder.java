/*
 * Attaches the progress label and progress bar of a MediaBrowser target by resource id. If a
 * required view is missing, the quoted field description identifies it in the failure. Unbind
 * clears both fields again.
 */
package com.vellevel.securitytoday.privacysafe;

import android.view.View;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;

public class MediaBrowser$$ViewBinder<T extends MediaBrowser> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The view is looked up first and then cast to the field's declared type. The same id and
    // description are passed to both calls.
    view = finder.findRequiredView(source, R.id.progress_label, "field 'progressLabel'");
    target.progressLabel = finder.castView(view, R.id.progress_label, "field 'progressLabel'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
  }

  @Override public void unbind(T target) {
    target.progressLabel = null;
    target.progressBar = null;
  }
}
