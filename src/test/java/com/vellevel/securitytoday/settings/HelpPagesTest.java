/*
 * Opens HelpDeskAndAdvice and DevelopInfo in turn and presses the terms, privacy and licence rows
 * on each, checking that each press starts WebActivity with the expected toolbar title and web
 * address extras. Both screens are held to the same three rows and the same targets.
 */
package com.vellevel.securitytoday.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.Ripples;
import com.vellevel.securitytoday.base.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Help desk and developer information: each row opens its document in the web screen. */
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

    @Test
    public void eachRowOpensItsDocument() {
        // The raw Class array is read as activity classes, so both screens go through one loop.
        for (Class<? extends Activity> screen : new Class[]{HelpDeskAndAdvice.class, DevelopInfo.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            check(activity, R.id.tos, "Terms of service", "http://static.appvendor.example/tos.html");
            check(activity, R.id.privacy_policy, "Privacy policy", "http://static.appvendor.example/privacy.html");
            check(activity, R.id.opensource_license, "Open source licences",
                    "http://static.appvendor.example/opensource.html");
        }
    }

    private static void check(Activity activity, int row, String title, String url) {
        Ripples.press(activity.findViewById(row));
        // getNextStartedActivity takes the oldest queued start, so if a press started two
        // activities the next check would read the wrong one.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(title, started.getStringExtra("extra_toolbar_title"));
        assertEquals(url, started.getStringExtra("extra_web_url"));
    }
}
