/*
 * Binds the view fields of PinLockSetActivity to their layout views when ButterKnife.bind(this)
 * runs in that activity's onCreate, and clears them again in unbind.
 */
package com.vellevel.securitytoday.lock;

import android.view.View;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;

public class PinLockSetActivity$$ViewBinder<T extends com.vellevel.securitytoday.lock.PinLockSetActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.header_img, "field 'headerImg'");
    target.headerImg = finder.castView(view, R.id.header_img, "field 'headerImg'");
    view = finder.findRequiredView(source, R.id.pin_box, "field 'pinBox'");
    target.pinBox = finder.castView(view, R.id.pin_box, "field 'pinBox'");
    view = finder.findRequiredView(source, R.id.number_pad, "field 'numberPad'");
    target.numberPad = finder.castView(view, R.id.number_pad, "field 'numberPad'");
    view = finder.findRequiredView(source, R.id.lock_desc, "field 'lockDesc'");
    target.lockDesc = finder.castView(view, R.id.lock_desc, "field 'lockDesc'");
    view = finder.findRequiredView(source, R.id.used_fingerprint_text, "field 'usedFingerPrintText'");
    target.usedFingerPrintText = finder.castView(view, R.id.used_fingerprint_text, "field 'usedFingerPrintText'");
    view = finder.findRequiredView(source, R.id.used_fingerprint, "field 'usedFingerPrint'");
    target.usedFingerPrint = finder.castView(view, R.id.used_fingerprint, "field 'usedFingerPrint'");
    view = finder.findRequiredView(source, R.id.finger_print_panel, "field 'fingerPrintPanel'");
    // The field is declared as a plain View, so no cast is needed.
    target.fingerPrintPanel = view;
    view = finder.findRequiredView(source, R.id.lock_set_right_btn, "field 'mRightButton'");
    target.mRightButton = finder.castView(view, R.id.lock_set_right_btn, "field 'mRightButton'");
    view = finder.findRequiredView(source, R.id.lock_set_left_btn, "field 'mLeftButton'");
    target.mLeftButton = finder.castView(view, R.id.lock_set_left_btn, "field 'mLeftButton'");
  }

  @Override
  public void unbind(T target) {
    // Every field bound above is set back to null, so the target holds no view references after
    // unbinding and any later access sees null.
    target.toolbar = null;
    target.headerImg = null;
    target.pinBox = null;
    target.numberPad = null;
    target.lockDesc = null;
    target.usedFingerPrintText = null;
    target.usedFingerPrint = null;
    target.fingerPrintPanel = null;
    target.mRightButton = null;
    target.mLeftButton = null;
  }
}
