/*
 * Binds the views of the main dashboard layout into MainActivity's fields and clears them again.
 * bind looks up each id on the given source through ButterKnife's Finder, casts the view to the
 * field's declared type and assigns it. unbind sets the same fields back to null in the same
 * order. The two methods must list the same fields. Each field they touch must stay non-private in
 * MainActivity, because this class writes them directly from the same package.
 */
package com.vellevel.securitytoday;

import android.view.View;

import butterknife.ButterKnife;

public class MainActivity$$ViewBinder<T extends com.vellevel.securitytoday.MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The Finder decides how to look an id up in source, so these steps work for whatever object is
   * passed. Each field is filled in two steps: findRequiredView fails on a missing id instead of
   * returning null, and castView converts the View to the field's type and fails on a mismatch.
   * Views are bound in field order, so a failure stops at the first bad id and leaves every later
   * field unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field and appears in the error when the id is absent from the
    // layout, so it has to change along with any field rename.
    view = finder.findRequiredView(source, R.id.main_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.main_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.memory_status, "field 'memoryStatusText'");
    target.memoryStatusText = finder.castView(view, R.id.memory_status, "field 'memoryStatusText'");
    view = finder.findRequiredView(source, R.id.memory_status_unit, "field 'memoryStatusUnit'");
    target.memoryStatusUnit = finder.castView(view, R.id.memory_status_unit, "field 'memoryStatusUnit'");
    view = finder.findRequiredView(source, R.id.battery_status, "field 'batteryStatusText'");
    target.batteryStatusText = finder.castView(view, R.id.battery_status, "field 'batteryStatusText'");
    view = finder.findRequiredView(source, R.id.battery_status_unit, "field 'batteryStatusUnit'");
    target.batteryStatusUnit = finder.castView(view, R.id.battery_status_unit, "field 'batteryStatusUnit'");
    view = finder.findRequiredView(source, R.id.storage_status, "field 'storageStatusText'");
    target.storageStatusText = finder.castView(view, R.id.storage_status, "field 'storageStatusText'");
    // The unit label uses R.id.storage_unit, not a storage_status_unit id, which matches the @Bind
    // annotation on storageStatusUnit; renaming that layout id needs both places changed.
    view = finder.findRequiredView(source, R.id.storage_unit, "field 'storageStatusUnit'");
    target.storageStatusUnit = finder.castView(view, R.id.storage_unit, "field 'storageStatusUnit'");
    view = finder.findRequiredView(source, R.id.malwares_status, "field 'malwaresStatusText'");
    target.malwaresStatusText = finder.castView(view, R.id.malwares_status, "field 'malwaresStatusText'");
    view = finder.findRequiredView(source, R.id.malwares_status_unit, "field 'malwaresStatusUnit'");
    target.malwaresStatusUnit = finder.castView(view, R.id.malwares_status_unit, "field 'malwaresStatusUnit'");
    view = finder.findRequiredView(source, R.id.vulnerability_status, "field 'vulnerabilityStatus'");
    target.vulnerabilityStatus = finder.castView(view, R.id.vulnerability_status, "field 'vulnerabilityStatus'");
    view = finder.findRequiredView(source, R.id.vulnerability_status_unit, "field 'vulnerabilityStatusUnit'");
    target.vulnerabilityStatusUnit = finder.castView(view, R.id.vulnerability_status_unit, "field 'vulnerabilityStatusUnit'");
    view = finder.findRequiredView(source, R.id.memory_icon, "field 'memoryIcon'");
    target.memoryIcon = finder.castView(view, R.id.memory_icon, "field 'memoryIcon'");
    view = finder.findRequiredView(source, R.id.battery_icon, "field 'batteryIcon'");
    target.batteryIcon = finder.castView(view, R.id.battery_icon, "field 'batteryIcon'");
    view = finder.findRequiredView(source, R.id.fileclean_icon, "field 'filecleanIcon'");
    target.filecleanIcon = finder.castView(view, R.id.fileclean_icon, "field 'filecleanIcon'");
    view = finder.findRequiredView(source, R.id.malwares_scan_icon, "field 'malwaresScanIcon'");
    target.malwaresScanIcon = finder.castView(view, R.id.malwares_scan_icon, "field 'malwaresScanIcon'");
    view = finder.findRequiredView(source, R.id.result_msg_panel, "field 'resultMsgPanel'");
    // Fields declared as plain View are assigned directly with no castView step; mainPanel,
    // sunnyPanel and mainCircle below are handled the same way.
    target.resultMsgPanel = view;
    view = finder.findRequiredView(source, R.id.result_msg, "field 'resultMsg'");
    target.resultMsg = finder.castView(view, R.id.result_msg, "field 'resultMsg'");
    view = finder.findRequiredView(source, R.id.main_panel, "field 'mainPanel'");
    target.mainPanel = view;
    view = finder.findRequiredView(source, R.id.sunny_panel, "field 'sunnyPanel'");
    target.sunnyPanel = view;
    view = finder.findRequiredView(source, R.id.bottom_cloud, "field 'bottomCloud'");
    target.bottomCloud = finder.castView(view, R.id.bottom_cloud, "field 'bottomCloud'");
    view = finder.findRequiredView(source, R.id.top_cloud, "field 'topCloud'");
    target.topCloud = finder.castView(view, R.id.top_cloud, "field 'topCloud'");
    view = finder.findRequiredView(source, R.id.top_rain, "field 'topRain'");
    target.topRain = finder.castView(view, R.id.top_rain, "field 'topRain'");
    // The six action buttons and, further down, the five status widgets are cast to RippleLayout,
    // the type their fields declare.
    view = finder.findRequiredView(source, R.id.memory_booster_btn, "field 'memoryBoosterBtn'");
    target.memoryBoosterBtn = finder.castView(view, R.id.memory_booster_btn, "field 'memoryBoosterBtn'");
    view = finder.findRequiredView(source, R.id.battery_saver_btn, "field 'batterySaverBtn'");
    target.batterySaverBtn = finder.castView(view, R.id.battery_saver_btn, "field 'batterySaverBtn'");
    view = finder.findRequiredView(source, R.id.file_clean_btn, "field 'fileCleanBtn'");
    target.fileCleanBtn = finder.castView(view, R.id.file_clean_btn, "field 'fileCleanBtn'");
    view = finder.findRequiredView(source, R.id.scan_malwares_btn, "field 'scanMalwaresBtn'");
    target.scanMalwaresBtn = finder.castView(view, R.id.scan_malwares_btn, "field 'scanMalwaresBtn'");
    view = finder.findRequiredView(source, R.id.app_lock_btn, "field 'appLockBtn'");
    target.appLockBtn = finder.castView(view, R.id.app_lock_btn, "field 'appLockBtn'");
    view = finder.findRequiredView(source, R.id.private_safe_btn, "field 'privateSafeBtn'");
    target.privateSafeBtn = finder.castView(view, R.id.private_safe_btn, "field 'privateSafeBtn'");
    view = finder.findRequiredView(source, R.id.status_text, "field 'statusText'");
    target.statusText = finder.castView(view, R.id.status_text, "field 'statusText'");
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    // castView here yields the custom STViewPager type, so a plain ViewPager in the layout would
    // fail at this point.
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.main_circle, "field 'mainCircle'");
    target.mainCircle = view;
    view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.indicator, "field 'indicator'");
    view = finder.findRequiredView(source, R.id.memory_status_widget, "field 'memoryStatusWidget'");
    target.memoryStatusWidget = finder.castView(view, R.id.memory_status_widget, "field 'memoryStatusWidget'");
    view = finder.findRequiredView(source, R.id.battery_status_widget, "field 'batteryStatusWidget'");
    target.batteryStatusWidget = finder.castView(view, R.id.battery_status_widget, "field 'batteryStatusWidget'");
    view = finder.findRequiredView(source, R.id.storage_status_widget, "field 'storageStatusWidget'");
    target.storageStatusWidget = finder.castView(view, R.id.storage_status_widget, "field 'storageStatusWidget'");
    view = finder.findRequiredView(source, R.id.malwares_status_widget, "field 'malwaresStatusWidget'");
    target.malwaresStatusWidget = finder.castView(view, R.id.malwares_status_widget, "field 'malwaresStatusWidget'");
    view = finder.findRequiredView(source, R.id.vulnerability_status_widget, "field 'vulnerabilityStatusWidget'");
    target.vulnerabilityStatusWidget = finder.castView(view, R.id.vulnerability_status_widget, "field 'vulnerabilityStatusWidget'");
  }

  /**
   * Drops every reference that bind set, so the activity no longer holds the views after
   * unbinding; any code that reads these fields afterwards sees null.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.memoryStatusText = null;
    target.memoryStatusUnit = null;
    target.batteryStatusText = null;
    target.batteryStatusUnit = null;
    target.storageStatusText = null;
    target.storageStatusUnit = null;
    target.malwaresStatusText = null;
    target.malwaresStatusUnit = null;
    target.vulnerabilityStatus = null;
    target.vulnerabilityStatusUnit = null;
    target.memoryIcon = null;
    target.batteryIcon = null;
    target.filecleanIcon = null;
    target.malwaresScanIcon = null;
    target.resultMsgPanel = null;
    target.resultMsg = null;
    target.mainPanel = null;
    target.sunnyPanel = null;
    target.bottomCloud = null;
    target.topCloud = null;
    target.topRain = null;
    target.memoryBoosterBtn = null;
    target.batterySaverBtn = null;
    target.fileCleanBtn = null;
    target.scanMalwaresBtn = null;
    target.appLockBtn = null;
    target.privateSafeBtn = null;
    target.statusText = null;
    target.pager = null;
    target.mainCircle = null;
    target.indicator = null;
    target.memoryStatusWidget = null;
    target.batteryStatusWidget = null;
    target.storageStatusWidget = null;
    target.malwaresStatusWidget = null;
    target.vulnerabilityStatusWidget = null;
  }
}
