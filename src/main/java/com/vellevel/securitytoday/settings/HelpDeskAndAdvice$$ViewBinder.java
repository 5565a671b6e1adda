/*
 * Connects the HelpDeskAndAdvice screen's toolbar and three rows to views found by id in its
 * content, casting each to the field's type, and unbind sets those fields back to null.
 * HelpDeskAndAdvice.onCreate triggers bind through ButterKnife.bind, after setContentView.
 */
package com.vellevel.securitytoday.settings;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.ui.widget.RippleLayout;

public class HelpDeskAndAdvice$$ViewBinder<T extends HelpDeskAndAdvice> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail with the quoted field description, so each id
    // listed must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.tos, "field 'tos'");
    target.tos = finder.castView(view, R.id.tos, "field 'tos'");
    view = finder.findRequiredView(source, R.id.privacy_policy, "field 'privacyPolicy'");
    target.privacyPolicy = finder.castView(view, R.id.privacy_policy, "field 'privacyPolicy'");
    view = finder.findRequiredView(source, R.id.opensource_license, "field 'opensourceLicense'");
    target.opensourceLicense = finder.castView(view, R.id.opensource_license, "field 'opensourceLicense'");
  }

  /**
   * Clears every reference set in bind so the activity stops holding its views.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.tos = null;
    target.privacyPolicy = null;
    target.opensourceLicense = null;
  }
}
