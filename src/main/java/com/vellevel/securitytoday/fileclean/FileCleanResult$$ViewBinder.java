/*
 * Looks up the five views of a FileCleanResult screen by resource id, stores them in its fields,
 * and clears those fields again on unbind. bind must run after the target's layout has been set,
 * because every lookup is required to succeed.
 */
package com.vellevel.securitytoday.fileclean;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.ui.widget.RippleLayout;

public class FileCleanResult$$ViewBinder<T extends com.vellevel.securitytoday.fileclean.FileCleanResult> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup: each id is fetched with findRequiredView and then cast
    // to the field's type, and the quoted field name goes into the error if the view is missing or
    // has the wrong type.
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.recyclerview, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.recyclerview, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.close_button, "field 'closeButton'");
    target.closeButton = (RippleLayout) finder.castView(view, R.id.close_button, "field 'closeButton'");
    view = finder.findRequiredView(source, R.id.header, "field 'header'");
    // header is declared as a plain View, so it is assigned without a cast.
    target.header = view;
    view = finder.findRequiredView(source, R.id.result_text, "field 'resultText'");
    target.resultText = (TextView) finder.castView(view, R.id.result_text, "field 'resultText'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields stops the target from holding its views; the target must not use them
    // again until it is bound again.
    target.toolbar = null;
    target.recyclerView = null;
    target.closeButton = null;
    target.header = null;
    target.resultText = null;
  }
}
