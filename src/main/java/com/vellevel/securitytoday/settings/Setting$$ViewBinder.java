/*
 * Connects a Setting screen's view fields to the views in its layout and clears them again. bind
 * looks up each id against the given source through the Finder, requires the view to exist, casts
 * it to the field's type and stores it on the target. unbind sets the same fourteen fields back to
 * null. Both methods have to stay in step with the fields declared on Setting.
 */
package com.vellevel.securitytoday.settings;

import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.ui.widget.RippleLayout;

public class Setting$$ViewBinder<T extends Setting> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup passes the field's name as a description, so findRequiredView and castView can
     * name the field when the id is absent or the view has another type. Such a failure throws and
     * stops binding, so fields bound earlier stay set and later ones stay untouched.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");

        target.appVersionText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.setting_app_version, "field 'appVersionText'"), R.id.setting_app_version, "field 'appVersionText'");

        target.checkedVaccine = (SwitchCompat) finder.castView((View) finder.findRequiredView(source, R.id.checked_vaccine, "field 'checkedVaccine'"), R.id.checked_vaccine, "field 'checkedVaccine'");

        target.checkedUpdate = (SwitchCompat) finder.castView((View) finder.findRequiredView(source, R.id.checked_update, "field 'checkedUpdate'"), R.id.checked_update, "field 'checkedUpdate'");

        target.checkedWiFiUpdate = (SwitchCompat) finder.castView((View) finder.findRequiredView(source, R.id.only_wifi_update, "field 'checkedWiFiUpdate'"), R.id.only_wifi_update, "field 'checkedWiFiUpdate'");

        target.pinNotiQuickMenu = (SwitchCompat) finder.castView((View) finder.findRequiredView(source, R.id.pin_noti_quick_menu_switch, "field 'pinNotiQuickMenu'"), R.id.pin_noti_quick_menu_switch, "field 'pinNotiQuickMenu'");

        target.scanSdcard = (SwitchCompat) finder.castView((View) finder.findRequiredView(source, R.id.scan_sdcard, "field 'scanSdcard'"), R.id.scan_sdcard, "field 'scanSdcard'");

        target.settingLockAndSecurity = (RippleLayout) finder.castView((View) finder.findRequiredView(source, R.id.setting_lock_and_security, "field 'settingLockAndSecurity'"), R.id.setting_lock_and_security, "field 'settingLockAndSecurity'");

        target.vaccineUpdate = (RippleLayout) finder.castView((View) finder.findRequiredView(source, R.id.vaccine_update, "field 'vaccineUpdate'"), R.id.vaccine_update, "field 'vaccineUpdate'");

        target.vaccineLastUpdateDate = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.vaccine_last_update_date, "field 'vaccineLastUpdateDate'"), R.id.vaccine_last_update_date, "field 'vaccineLastUpdateDate'");

        target.vaccineVersion = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.vaccine_version, "field 'vaccineVersion'"), R.id.vaccine_version, "field 'vaccineVersion'");

        target.settingHelpAndAdvice = (RippleLayout) finder.castView((View) finder.findRequiredView(source, R.id.setting_help_desk_and_advice, "field 'settingHelpAndAdvice'"), R.id.setting_help_desk_and_advice, "field 'settingHelpAndAdvice'");

        // developerOption is declared as a plain View, so it skips castView; the view only has to
        // be present.
        target.developerOption = (View) finder.findRequiredView(source, R.id.setting_developer_option, "field 'developerOption'");

        target.developInfo = (RippleLayout) finder.castView((View) finder.findRequiredView(source, R.id.setting_develop_info, "field 'developInfo'"), R.id.setting_develop_info, "field 'developInfo'");
    }

    /**
     * Nulls every field that bind sets, so the target no longer holds references into the view
     * tree. Any field added to bind needs a matching line here.
     */
    @Override
    public void unbind(T target) {
        target.toolbar = null;
        target.appVersionText = null;
        target.checkedVaccine = null;
        target.checkedUpdate = null;
        target.checkedWiFiUpdate = null;
        target.pinNotiQuickMenu = null;
        target.scanSdcard = null;
        target.settingLockAndSecurity = null;
        target.vaccineUpdate = null;
        target.vaccineLastUpdateDate = null;
        target.vaccineVersion = null;
        target.settingHelpAndAdvice = null;
        target.developerOption = null;
        target.developInfo = null;
    }
}
