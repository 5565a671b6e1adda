/*
 * Copies six views of the lock and security screen into the activity's fields and clears them
 * again. bind looks up each id in the source, casts it to the field's type and assigns it. unbind
 * sets the same six fields back to null so the views can be released. bind must run before any of
 * the fields is read.
 */
package com.vellevel.securitytoday.settings;

import android.view.View;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;

public class LockAndSecuritySetting$$ViewBinder<T extends LockAndSecuritySetting> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing, and the quoted description names the field
    // in that error; castView reports a view of the wrong type the same way.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.lock_type_change, "field 'lockTypeChange'");
    target.lockTypeChange = finder.castView(view, R.id.lock_type_change, "field 'lockTypeChange'");
    view = finder.findRequiredView(source, R.id.backup_email_change, "field 'backupEmailChange'");
    target.backupEmailChange = finder.castView(view, R.id.backup_email_change, "field 'backupEmailChange'");
    view = finder.findRequiredView(source, R.id.lock_reset, "field 'lockReset'");
    target.lockReset = finder.castView(view, R.id.lock_reset, "field 'lockReset'");
    view = finder.findRequiredView(source, R.id.hidden_pattern, "field 'hiddenPattern'");
    target.hiddenPattern = finder.castView(view, R.id.hidden_pattern, "field 'hiddenPattern'");
    view = finder.findRequiredView(source, R.id.use_fingerprint, "field 'useFingerprint'");
    target.useFingerprint = finder.castView(view, R.id.use_fingerprint, "field 'useFingerprint'");
  }

  /**
   * Nulls exactly the fields bind filled, in the same order.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.lockTypeChange = null;
    target.backupEmailChange = null;
    target.lockReset = null;
    target.hiddenPattern = null;
    target.useFingerprint = null;
  }
}
