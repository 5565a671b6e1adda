/*
 * Connects a PhotoSafe's progress label and progress bar to the views with ids progress_label and
 * progress, and sets both fields back to null on unbind.
 */
package com.vellevel.securitytoday.privacysafe;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.vellevel.securitytoday.R;

public class PhotoSafe$$ViewBinder<T extends PhotoSafe> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, if the layout lacks this id.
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
