/*
 * Helpers for driving the system Settings screens through accessibility. isAccessibilityEnabled
 * tells whether this app's STAccessibilityService is switched on. The getSettings pairs look up
 * string resources of the com.android.settings package by name. The two click methods press a node
 * found by text or by view id, and both recycle the root node they are given, so the caller must
 * obtain a fresh root for each call.
 */
package com.vellevel.securitytoday.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.vellevel.securitytoday.service.STAccessibilityService;

import java.util.List;

public class AccessibilityHelper {
    public static boolean isAccessibilityEnabled(Context a_context) {
        boolean bFound = false;

        if (a_context == null)
            return false;

        // The enabled list stores each service as a package name, a slash and a class name, so the
        // id to look for is built the same way.
        final String service = a_context.getPackageName() + "/" + STAccessibilityService.class.getCanonicalName();

        // Check if Accessibility Service is enabled.
        int accessibilityEnabled = 0;

        // When the setting is missing, the value stays 0 and the check goes to the disabled
        // branch.
        try {
            accessibilityEnabled = Settings.Secure.getInt(a_context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            SecurityLog.debug("accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            SecurityLog.error("Error finding setting, default accessibility to not found: " + e.getMessage());
        }

        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        // Only a global value of exactly 1 leads to reading the list of enabled services.
        if (accessibilityEnabled == 1) {
            SecurityLog.debug("***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(a_context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                // The list is colon separated: "a/b.One:c/d.Two" yields "a/b.One" and then
                // "c/d.Two", and each entry is compared with the id ignoring case.
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    SecurityLog.debug("-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        SecurityLog.debug("We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            SecurityLog.debug("***ACCESSIBILITY IS DISABLED***");
        }

        // Reached only without a match, so the result here is false for a null context,
        // accessibility off, a null list or no matching entry.
        return bFound;
    }

    /**
     * Single-name form of the search below.
     */
    public static String getSettingsString(Context context, String resourceName) {
        return getSettingsString(context, new String[]{resourceName});
    }

    /**
     * Tries the names in order and returns the Settings app's text for the first name that is
     * defined as a string resource. Example: for {"x", "y"} where only "y" exists, "x" gives id 0
     * and is skipped, and the text of "y" is returned. Returns null when no name matches or the
     * Settings package is not found.
     */
    public static String getSettingsString(Context context, String[] resourceNames) {

        PackageManager manager = context.getPackageManager();

        try {
            Resources res = manager.getResourcesForApplication("com.android.settings");

            int i;
            for (i = 0; i < resourceNames.length; i++) {

                int resId = res.getIdentifier(resourceNames[i], "string", "com.android.settings");

                if (resId != 0) {
                    String result = (String) manager.getText("com.android.settings", resId, null);
                    return result;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static int getSettingsId(Context context, String resourceName) {
        return getSettingsId(context, new String[] { resourceName });
    }

    /**
     * Same search as getSettingsString, but it returns the resource id itself. A result of 0 means
     * no name matched or the Settings package was not found, the same 0 that getIdentifier uses
     * for an absent resource.
     */
    public static int getSettingsId(Context context, String[] resourceNames) {

        PackageManager manager = context.getPackageManager();

        try {
            Resources res = manager.getResourcesForApplication("com.android.settings");

            int i;
            for (i = 0; i < resourceNames.length; i++) {

                int resId = res.getIdentifier(resourceNames[i], "string", "com.android.settings");

                if (resId != 0) {
                    return resId;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0x0;
    }

    /**
     * Requires API 18, which provides view-id lookup and getViewIdResourceName.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean clickByText(AccessibilityNodeInfo rootNode, String text) {
        boolean bResult = false;
        SecurityLog.debug("20160921 hyunsoo 1");
        try {
            // A text shaped like a resource id is looked up by id only to log the matches; the
            // click below still searches by text.
            if (text.contains(":id/")) {
                List<AccessibilityNodeInfo> lstInfo = rootNode.findAccessibilityNodeInfosByViewId(text);
                SecurityLog.debug("20160523 hyunsoo nodeInfos.size() : " + lstInfo.size() + " " + rootNode.getText());

                for (AccessibilityNodeInfo nodeInfo : lstInfo) {
                    SecurityLog.debug("20160523 hyunsoo info.getText() : " + nodeInfo.getText());
                }
            }

            // Text search matches by case-insensitive containment. The loop therefore keeps only a
            // node whose whole text equals the argument and that is enabled, and it clicks the
            // first such node.
            List<AccessibilityNodeInfo> nodeInfos = rootNode.findAccessibilityNodeInfosByText(text);
            AccessibilityNodeInfo info;

            for (int i = 0; i < nodeInfos.size(); i++) {
                info = nodeInfos.get(i);
                SecurityLog.debug("resource name : " + info.getViewIdResourceName() + ", class : " + info.getClassName() + ", click button : " + info.getText());

                SecurityLog.debug("text : " + text + " = " + info.getText() + " = " + text.equals(info.getText().toString()));
                if (text.equals(info.getText().toString()) && info.isEnabled()) {
                    bResult = info.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                    SecurityLog.debug("clicked button1 : " + info.getText() + " clicked : " + bResult);
                    // When the node itself refuses the click, its parent is tried and the parent's
                    // outcome becomes the result.
                    if (!bResult && info.getParent() != null) {
                        bResult = info.getParent().performAction(AccessibilityNodeInfo.ACTION_CLICK);
                        SecurityLog.debug("clicked button2 : " + info.getParent().getText() + " clicked : " + bResult);
                    } else {
                        bResult = true;
                    }

                    break;
                }
            }

            // Recycling releases the root node once the search completes, so the caller must not
            // use it afterwards.
            rootNode.recycle();
        } catch (Exception e) {
            // Any exception is logged and the result reached so far is returned.
            SecurityLog.error(e.getMessage());
        }
        return bResult;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean clickByViewIds(AccessibilityNodeInfo rootNode, String[] ids) {
        boolean bResult = false;
        SecurityLog.debug("20160921 hyunsoo 1");
        try {
            List<AccessibilityNodeInfo> nodeInfos;
            AccessibilityNodeInfo info;

            for (String id : ids) {
                nodeInfos = rootNode.findAccessibilityNodeInfosByViewId(id);

                if (0 < nodeInfos.size()) {
                    info = nodeInfos.get(0);
                    SecurityLog.debug("resource name : " + info.getViewIdResourceName() + ", class : " + info.getClassName() + ", click button : " + info.getText());
                    bResult = info.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                    SecurityLog.debug("clicked button1 : " + info.getText() + " clicked : " + bResult);
                    if (!bResult && info.getParent() != null) {
                        bResult = info.getParent().performAction(AccessibilityNodeInfo.ACTION_CLICK);
                        SecurityLog.debug("clicked button2 : " + info.getParent().getText() + " clicked : " + bResult);
                    } else {
                        bResult = true;
                    }
                }
            }

            rootNode.recycle();
        } catch (Exception e) {
            SecurityLog.error(e.getMessage());
        }

        return bResult;
    }
}
