/*
 * Fills LockTypeSetting's toolbar and its two lock-type rows by id from its content, casting each
 * found view to the field's type, and unbind sets those three fields back to null. A missing id
 * makes findRequiredView fail with the quoted field name.
 */
package com.vellevel.securitytoday.settings;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.ui.widget.RippleLayout;

public class LockTypeSetting$$ViewBinder<T extends LockTypeSetting> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.pattern_lock_type, "field 'patternLockType'");
    target.patternLockType = finder.castView(view, R.id.pattern_lock_type, "field 'patternLockType'");
    view = finder.findRequiredView(source, R.id.pin_lock_type, "field 'pinLockType'");
    target.pinLockType = finder.castView(view, R.id.pin_lock_type, "field 'pinLockType'");
  }

  /**
   * Nulls each bound field so the activity no longer refers to its views.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.patternLockType = null;
    target.pinLockType = null;
  }
}
