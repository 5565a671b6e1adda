/*
 * Binds the backup-email screen's views to the activity's fields. bind looks up each of six view
 * ids in the given source, casts the view to the field's declared type and stores it on the
 * target, and unbind sets the same six fields back to null. findRequiredView takes a field
 * description string for its error text, so a layout missing any of these ids fails during bind.
 */
package com.vellevel.securitytoday.lock;

import android.view.View;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;

public class BackupEmailSetActivity$$ViewBinder<T extends com.vellevel.securitytoday.lock.BackupEmailSetActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.header_img, "field 'headerImg'");
    target.headerImg = finder.castView(view, R.id.header_img, "field 'headerImg'");
    view = finder.findRequiredView(source, R.id.desc, "field 'desc'");
    target.desc = finder.castView(view, R.id.desc, "field 'desc'");
    view = finder.findRequiredView(source, R.id.backup_email, "field 'backupEmail'");
    target.backupEmail = finder.castView(view, R.id.backup_email, "field 'backupEmail'");
    view = finder.findRequiredView(source, R.id.right_btn, "field 'mRightButton'");
    target.mRightButton = finder.castView(view, R.id.right_btn, "field 'mRightButton'");
    view = finder.findRequiredView(source, R.id.left_btn, "field 'mLeftButton'");
    target.mLeftButton = finder.castView(view, R.id.left_btn, "field 'mLeftButton'");
  }

  /**
   * Must clear the same fields that bind set, or the target keeps references to views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.headerImg = null;
    target.desc = null;
    target.backupEmail = null;
    target.mRightButton = null;
    target.mLeftButton = null;
  }
}
