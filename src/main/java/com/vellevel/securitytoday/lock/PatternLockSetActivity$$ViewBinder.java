/*
 * Binds PatternLockSetActivity's eight view fields to their layout ids and clears them again. bind
 * finds each required view in the source and casts it to the field's type, and a missing id fails
 * with the given field name in the message. unbind sets every one of those fields back to null.
 */
package com.vellevel.securitytoday.lock;

import android.view.View;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;

public class PatternLockSetActivity$$ViewBinder<T extends com.vellevel.securitytoday.lock.PatternLockSetActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.pattern_lock_pattern, "field 'patternView'");
    target.patternView = finder.castView(view, R.id.pattern_lock_pattern, "field 'patternView'");
    view = finder.findRequiredView(source, R.id.lock_desc, "field 'lockDesc'");
    target.lockDesc = finder.castView(view, R.id.lock_desc, "field 'lockDesc'");
    view = finder.findRequiredView(source, R.id.used_fingerprint_text, "field 'usedFingerPrintText'");
    target.usedFingerPrintText = finder.castView(view, R.id.used_fingerprint_text, "field 'usedFingerPrintText'");
    view = finder.findRequiredView(source, R.id.used_fingerprint, "field 'usedFingerPrint'");
    target.usedFingerPrint = finder.castView(view, R.id.used_fingerprint, "field 'usedFingerPrint'");
    view = finder.findRequiredView(source, R.id.finger_print_panel, "field 'fingerPrintPanel'");
    // fingerPrintPanel is declared as a plain View, so it is assigned without castView.
    target.fingerPrintPanel = view;
    // The right and left buttons are bound in the reverse of their field order; each lookup is
    // independent, so order does not matter.
    view = finder.findRequiredView(source, R.id.lock_set_right_btn, "field 'mRightButton'");
    target.mRightButton = finder.castView(view, R.id.lock_set_right_btn, "field 'mRightButton'");
    view = finder.findRequiredView(source, R.id.lock_set_left_btn, "field 'mLeftButton'");
    target.mLeftButton = finder.castView(view, R.id.lock_set_left_btn, "field 'mLeftButton'");
  }

  @Override
  public void unbind(T target) {
    // unbind only drops the references; the views themselves and any listeners set on them are
    // left as they are.
    target.toolbar = null;
    target.patternView = null;
    target.lockDesc = null;
    target.usedFingerPrintText = null;
    target.usedFingerPrint = null;
    target.fingerPrintPanel = null;
    target.mRightButton = null;
    target.mLeftButton = null;
  }
}
