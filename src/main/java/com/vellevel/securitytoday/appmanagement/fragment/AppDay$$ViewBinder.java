/*
 * Copies the five view fields of an AppDay fragment out of an inflated layout by id, casting each
 * to its field's type, and clears them all again on unbind.
 */
package com.vellevel.securitytoday.appmanagement.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.LineChart;
import com.vellevel.securitytoday.R;

public class AppDay$$ViewBinder<T extends AppDay> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup: an id missing from source fails here instead of leaving the field null,
    // and the quoted text names the field in that failure.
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

  /**
   * Nulls all five references so the fragment holds no view from a layout it no longer shows.
   */
  @Override public void unbind(T target) {
    target.labelDay = null;
    target.labelHour = null;
    target.labelMin = null;
    target.labelTotal = null;
    target.chart = null;
  }
}
