/*
 * Checks RootDetector's three device signs against state set up on the Robolectric host: the
 * unknown-sources and ADB flags in Settings.Secure, and root detected through an installed package
 * or the build tags. Each sign is first seen off with its cause cleared, then on once that cause
 * is added.
 */
package com.vellevel.securitytoday.device.root;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The device-status signs: unknown sources, ADB, and root by build tags or a root package. */
@RunWith(RobolectricTestRunner.class)
public class RootDetectorTest {

    @Test
    public void eachSignIsSeenOnlyWhenPresent() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        Settings.Secure.putInt(resolver, Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
        Settings.Secure.putInt(resolver, Settings.Secure.ADB_ENABLED, 0);
        assertFalse(RootDetector.isUnknownSourceEnabled(context));
        assertFalse(RootDetector.isAdbEnabled(context));
        // With no root package installed and the host's default build tags, the device does not
        // count as rooted.
        assertFalse(RootDetector.isDeviceRooted(context));

        Settings.Secure.putInt(resolver, Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        Settings.Secure.putInt(resolver, Settings.Secure.ADB_ENABLED, 1);
        assertTrue(RootDetector.isUnknownSourceEnabled(context));
        assertTrue(RootDetector.isAdbEnabled(context));

        PackageInfo su = new PackageInfo();
        // A package name that isDeviceRooted treats as a root sign once it is installed.
        su.packageName = "com.noshufou.android.su";
        shadowOf(context.getPackageManager()).installPackage(su);
        assertTrue(RootDetector.isDeviceRooted(context));
        // Removes the package again, so the build-tag check below is tested on its own.
        shadowOf(context.getPackageManager()).deletePackage(su.packageName);

        String tags = Build.TAGS;
        // Build.TAGS is a static final field, so it is set through reflection and restored in
        // finally; later tests in the same process then see the real value.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        try {
            assertTrue(RootDetector.isDeviceRooted(context));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "TAGS", tags);
        }
    }
}
