/*
 * Binds the seven view fields of a FileClean screen to views looked up by id, and sets the same
 * seven fields back to null on unbind. Each lookup goes through the ButterKnife Finder, which
 * takes the source to search, the id, and a field description used in its error text.
 */
package com.vellevel.securitytoday.fileclean;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.ui.widget.RippleLayout;
import com.vellevel.securitytoday.ui.widget.StickyHeaderRecyclerView;

public class FileClean$$ViewBinder<T extends FileClean> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView demands the view exist, so a layout missing any of these ids stops binding
    // before the later fields are set.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recyclerview, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.sticky_header, "field 'stickyHeader'");
    // stickyHeader and header are declared as plain View, so they are assigned without castView.
    target.stickyHeader = view;
    view = finder.findRequiredView(source, R.id.clean_button, "field 'cleanButton'");
    target.cleanButton = finder.castView(view, R.id.clean_button, "field 'cleanButton'");
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    target.header = view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.progress_label, "field 'progressLabel'");
    target.progressLabel = finder.castView(view, R.id.progress_label, "field 'progressLabel'");
  }

  /**
   * Drops every view reference bind set, so the target holds none of them after unbinding.
   */
  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.recyclerView = null;
    target.stickyHeader = null;
    target.cleanButton = null;
    target.header = null;
    target.progressBar = null;
    target.progressLabel = null;
  }
}
