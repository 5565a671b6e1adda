/*
 * bind looks up each of five view ids in source through the finder and casts each view into the
 * matching AppWeek field. The description string names the field in any error the finder reports.
 * unbind sets the same fields back to null so the fragment no longer refers to the views.
 */
package com.vellevel.securitytoday.appmanagement.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;

/**
 * Binds AppWeek's five annotated fields to views of the inflated layout (annotation processing
 * is off, so this binder is written out as AppDay's and AppMonth's are).
 */
public class AppWeek$$ViewBinder<T extends AppWeek> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is absent, so all five ids must exist in the layout that
   * AppWeek inflates.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.value_day, "field 'labelDay'");
    target.labelDay = finder.castView(view, R.id.value_day, "field 'labelDay'");
    view = finder.findRequiredView(source, R.id.value_hour, "field 'labelHour'");
    target.labelHour = finder.castView(view, R.id.value_hour, "field 'labelHour'");
    view = finder.findRequiredView(source, R.id.value_min, "field 'labelMin'");
    target.labelMin = finder.castView(view, R.id.value_min, "field 'labelMin'");
    view = finder.findRequiredView(source, R.id.label_total, "field 'labelTotal'");
    target.labelTotal = finder.castView(view, R.id.label_total, "field 'labelTotal'");
    view = finder.findRequiredView(source, R.id.chart, "field 'chart'");
    target.chart = finder.castView(view, R.id.chart, "field 'chart'");
  }

  @Override public void unbind(T target) {
    target.labelDay = null;
    target.labelHour = null;
    target.labelMin = null;
    target.labelTotal = null;
    target.chart = null;
  }
}
