/*
 * Starts the Accessibility and UsageStats screens and checks that each one launches its matching
 * system Settings action during setup and is finishing afterwards.
 */
package com.vellevel.securitytoday.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Battery saver, file clean and the usage screens send the user to these system pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Test
    public void eachOpensItsSystemSettingsPageAndCloses() {
        check(Accessibility.class, Settings.ACTION_ACCESSIBILITY_SETTINGS);
        check(UsageStats.class, Settings.ACTION_USAGE_ACCESS_SETTINGS);
    }

    private void check(Class<? extends Activity> screen, String action) {
        // setup runs create through resume, and the launch has already happened by the time it
        // returns.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, started.getAction());
        // isFinishing is true only once finish has been called on the activity.
        assertTrue(activity.isFinishing());
    }
}
