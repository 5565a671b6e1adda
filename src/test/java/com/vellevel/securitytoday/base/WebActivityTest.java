/*
 * Starts WebActivity with a title extra and an address extra, then checks the action bar title and
 * the address the WebView was asked to load.
 */
package com.vellevel.securitytoday.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.vellevel.securitytoday.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The help desk and developer screens open their documents here, by title and address. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void showsTheGivenTitleAndLoadsTheGivenAddress() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        // The two extra keys the activity reads for its toolbar title and its page address.
        intent.putExtra("extra_toolbar_title", "Terms of service");
        intent.putExtra("extra_web_url", "http://static.appvendor.example/tos.html");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        assertEquals("Terms of service", activity.getSupportActionBar().getTitle().toString());
        WebView page = (WebView) activity.findViewById(R.id.webview);
        // The shadow records the last address passed to the WebView's load call; no page is
        // fetched.
        assertEquals("http://static.appvendor.example/tos.html", shadowOf(page).getLastLoadedUrl());
    }
}
