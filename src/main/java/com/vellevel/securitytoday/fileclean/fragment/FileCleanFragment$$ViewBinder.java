/*
 * Looks up each of the fragment's eight views by resource id in the source view and stores it in
 * the matching field of the target. On unbind it sets those same fields back to null, so the
 * fragment keeps no views once its layout is gone.
 */
package com.vellevel.securitytoday.fileclean.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.ui.widget.SpreadCircle;

public class FileCleanFragment$$ViewBinder<T extends com.vellevel.securitytoday.fileclean.fragment.FileCleanFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted field name is
    // what appears in that error.
    view = finder.findRequiredView(source, R.id.main_button_panel, "field 'mainButtonPanel'");
    // The two panels are typed as plain View, so the found view is stored with no cast.
    target.mainButtonPanel = view;
    view = finder.findRequiredView(source, R.id.main_button, "field 'mainButton'");
    // castView converts the view to the field's declared type, and the same field label names the
    // failure when the types do not match.
    target.mainButton = finder.castView(view, R.id.main_button, "field 'mainButton'");
    view = finder.findRequiredView(source, R.id.circle_progress, "field 'circleProgress'");
    target.circleProgress = finder.castView(view, R.id.circle_progress, "field 'circleProgress'");
    view = finder.findRequiredView(source, R.id.progress_text, "field 'progressText'");
    target.progressText = finder.castView(view, R.id.progress_text, "field 'progressText'");
    view = finder.findRequiredView(source, R.id.progress_text_unit, "field 'progressTextUnit'");
    target.progressTextUnit = finder.castView(view, R.id.progress_text_unit, "field 'progressTextUnit'");
    view = finder.findRequiredView(source, R.id.progress_status, "field 'progressStatus'");
    target.progressStatus = finder.castView(view, R.id.progress_status, "field 'progressStatus'");
    view = finder.findRequiredView(source, R.id.progress_text_panel, "field 'progressTextPanel'");
    target.progressTextPanel = view;
    view = finder.findRequiredView(source, R.id.main_button_ring, "field 'mainButtonRing'");
    target.mainButtonRing = finder.castView(view, R.id.main_button_ring, "field 'mainButtonRing'");
  }

  @Override
  public void unbind(T target) {
    // After unbind, any use of these fields by the fragment meets null until bind runs again.
    target.mainButtonPanel = null;
    target.mainButton = null;
    target.circleProgress = null;
    target.progressText = null;
    target.progressTextUnit = null;
    target.progressStatus = null;
    target.progressTextPanel = null;
    target.mainButtonRing = null;
  }
}
