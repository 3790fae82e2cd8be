/*
 * Checks that a failing API call sends an error event to the logs receiver that TestSupport
 * starts. The job id in the route is replaced by :id, and a storage path and an email address in
 * the message are replaced by placeholders.
 */
package com.nateke.videoshrink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {

    @Test
    public void serverErrorReachesTheLogsReceiverRedacted() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cleared after setup so the loop below only sees events sent from here on.
        TestSupport.events.clear();
        String body = "\"/storage/emulated/0/DCIM/clip from jane.doe@mail.example\"";
        // The body is a JSON string rather than an object, so the cancel handler throws a
        // JSONException and the call answers 500.
        assertEquals(500, TestSupport.call(activity, "POST", "/api/jobs/0123456789ab/cancel", body).getInt("status"));
        // An earlier test's job may still be sending its own event.
        JSONObject event;
        do event = new JSONObject(TestSupport.events.poll(10, TimeUnit.SECONDS));
        while (!event.getString("code").equals("E_SERVER"));
        assertEquals("error", event.getString("type"));
        assertEquals("E_SERVER", event.getString("code"));
        assertEquals("JSONException: Value <path> from <email> of type java.lang.String cannot be converted to JSONObject",
                event.getString("message"));
        assertEquals("/api/jobs/:id/cancel", event.getJSONObject("tags").getString("route"));
        assertFalse(event.getString("stack").isEmpty());
    }
}
