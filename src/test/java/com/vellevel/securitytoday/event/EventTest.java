/*
 * Opens the Event screen with FormPost as a shadow, then checks the URL it recorded and the form
 * fields. The clock is read before and after setup, and both times go to FormPost.check together
 * with the application to bound when the form was built.
 */
package com.vellevel.securitytoday.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.vellevel.securitytoday.notice.FormPost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/** The event page posts the signed form of the device to the event service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FormPost.class)
public class EventTest {

    @Test
    public void postsTheSignedFormToTheEventService() throws Exception {
        long from = System.currentTimeMillis();
        Event event = Robolectric.buildActivity(Event.class).setup().get();
        long to = System.currentTimeMillis();

        assertEquals("https://event.service.example/agentApi/G56C001", FormPost.url);
        Map<String, String> fields = FormPost.check(RuntimeEnvironment.getApplication(), from, to);
        // The key set is compared as a string, so the order of the four fields matters as well as
        // their names.
        assertEquals("[deviceKey, appKey, reqeustMillis, reqAuthentication]", fields.keySet().toString());
        assertEquals("Event", event.getSupportActionBar().getTitle().toString());
        // The screen stays open after it posts.
        assertFalse(event.isFinishing());
    }
}
