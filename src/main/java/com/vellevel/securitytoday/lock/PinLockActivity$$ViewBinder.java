/*
 * Binds the lock screen's eight views from the layout into the matching fields of a
 * PinLockActivity and clears them again on unbind. bind looks up each id through the finder, which
 * requires the view to be present, then casts it to the field's type. The quoted field name is
 * passed along so that a missing or mistyped view can be reported by name. unbind nulls the same
 * eight fields so the activity no longer holds those views.
 */
package com.vellevel.securitytoday.lock;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.ui.widget.NumberPad;
import com.vellevel.securitytoday.ui.widget.PinEditBox;
import com.vellevel.securitytoday.ui.widget.RippleLayout;

public class PinLockActivity$$ViewBinder<T extends PinLockActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup runs before its assignment, so fields are set in this order. A required view that
   * cannot be found throws and stops the binding of the fields after it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.header_title, "field 'headerTitle'");
    target.headerTitle = finder.castView(view, R.id.header_title, "field 'headerTitle'");
    view = finder.findRequiredView(source, R.id.header_img, "field 'headerImg'");
    target.headerImg = finder.castView(view, R.id.header_img, "field 'headerImg'");
    view = finder.findRequiredView(source, R.id.header_img_desc, "field 'headerImgDesc'");
    target.headerImgDesc = finder.castView(view, R.id.header_img_desc, "field 'headerImgDesc'");
    view = finder.findRequiredView(source, R.id.pin_box, "field 'pinBox'");
    target.pinBox = finder.castView(view, R.id.pin_box, "field 'pinBox'");
    view = finder.findRequiredView(source, R.id.number_pad, "field 'numberPad'");
    target.numberPad = finder.castView(view, R.id.number_pad, "field 'numberPad'");
    view = finder.findRequiredView(source, R.id.lock_desc, "field 'lockDesc'");
    target.lockDesc = finder.castView(view, R.id.lock_desc, "field 'lockDesc'");
    view = finder.findRequiredView(source, R.id.forgot_password_btn, "field 'forgotPasswordBtn'");
    target.forgotPasswordBtn = finder.castView(view, R.id.forgot_password_btn, "field 'forgotPasswordBtn'");
  }

  /**
   * Must cover exactly the fields that bind sets, since any field left out here would keep its
   * view after unbind.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.headerTitle = null;
    target.headerImg = null;
    target.headerImgDesc = null;
    target.pinBox = null;
    target.numberPad = null;
    target.lockDesc = null;
    target.forgotPasswordBtn = null;
  }
}
