/*
 * Connects the AppLockSettings activity's view fields to views in its layout, and clears them
 * again. bind looks up each of the eight ids as a required view and casts it to the field's type:
 * the toolbar, three RippleLayout rows, the option RadioGroup, its title and two RadioButtons.
 * AppLockSettings calls ButterKnife.bind right after setContentView, so these ids must be in that
 * layout.
 */
package com.vellevel.securitytoday.applock;

import android.view.View;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;

public class AppLockSettings$$ViewBinder<T extends AppLockSettings> implements ButterKnife.ViewBinder<T> {
    /**
     * A missing id makes findRequiredView fail with the quoted field description, so the settings
     * screen cannot open without all eight views.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.toolbar = finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        target.lockSetting = finder.castView((View) finder.findRequiredView(source, R.id.lock_setting, "field 'lockSetting'"), R.id.lock_setting, "field 'lockSetting'");
        target.lockWhenExitApp = finder.castView((View) finder.findRequiredView(source, R.id.lock_when_exit_app, "field 'lockWhenExitApp'"), R.id.lock_when_exit_app, "field 'lockWhenExitApp'");
        target.lockWhenScreenOff = finder.castView((View) finder.findRequiredView(source, R.id.lock_when_screen_off, "field 'lockWhenScreenOff'"), R.id.lock_when_screen_off, "field 'lockWhenScreenOff'");
        target.lockOption = finder.castView((View) finder.findRequiredView(source, R.id.lock_option, "field 'lockOption'"), R.id.lock_option, "field 'lockOption'");
        target.lockSecurityLevelTitle = finder.castView((View) finder.findRequiredView(source, R.id.lock_security_level_title, "field 'lockSecurityLevelTitle'"), R.id.lock_security_level_title, "field 'lockSecurityLevelTitle'");
        target.lockOption1 = finder.castView((View) finder.findRequiredView(source, R.id.lock_option_1, "field 'lockOption1'"), R.id.lock_option_1, "field 'lockOption1'");
        target.lockOption2 = finder.castView((View) finder.findRequiredView(source, R.id.lock_option_2, "field 'lockOption2'"), R.id.lock_option_2, "field 'lockOption2'");
    }

    /**
     * Nulls the same eight fields that bind set, so the activity stops holding on to the views.
     */
    @Override public void unbind(T target) {
        target.toolbar = null;
        target.lockSetting = null;
        target.lockWhenExitApp = null;
        target.lockWhenScreenOff = null;
        target.lockOption = null;
        target.lockSecurityLevelTitle = null;
        target.lockOption1 = null;
        target.lockOption2 = null;
    }
}
