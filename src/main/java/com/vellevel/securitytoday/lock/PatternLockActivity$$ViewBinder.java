/*
 * Binds the pattern-lock screen's seven views to the activity's fields. bind finds each required
 * id in the source, casts the view to the field's declared type and assigns it; this includes the
 * pattern view and the ripple layout used as the forgot-password button. unbind clears all seven
 * fields back to null. A missing id raises an error during bind that names the field from its
 * description string.
 */
package com.vellevel.securitytoday.lock;

import android.view.View;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;

public class PatternLockActivity$$ViewBinder<T extends com.vellevel.securitytoday.lock.PatternLockActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = finder.castView(view, R.id.header_title, "field 'headerTitle'");
    view = finder.findRequiredView(source, R.id.header_img, "field 'headerImg'");
    target.headerImg = finder.castView(view, R.id.header_img, "field 'headerImg'");
    view = finder.findRequiredView(source, R.id.header_img_desc, "field 'headerImgDesc'");
    target.headerImgDesc = finder.castView(view, R.id.header_img_desc, "field 'headerImgDesc'");
    // The cast target is the pattern library's PatternView, so the view at this id in the layout
    // must be of that type or castView fails.
    view = finder.findRequiredView(source, R.id.pattern_lock_pattern, "field 'mPatternView'");
    target.mPatternView = finder.castView(view, R.id.pattern_lock_pattern, "field 'mPatternView'");
    view = finder.findRequiredView(source, R.id.forgot_password_btn, "field 'forgotPasswordBtn'");
    target.forgotPasswordBtn = finder.castView(view, R.id.forgot_password_btn, "field 'forgotPasswordBtn'");
    view = finder.findRequiredView(source, R.id.pattern_lock_desc, "field 'patternLockDesc'");
    target.patternLockDesc = finder.castView(view, R.id.pattern_lock_desc, "field 'patternLockDesc'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.headerTitle = null;
    target.headerImg = null;
    target.headerImgDesc = null;
    target.mPatternView = null;
    target.forgotPasswordBtn = null;
    target.patternLockDesc = null;
  }
}
