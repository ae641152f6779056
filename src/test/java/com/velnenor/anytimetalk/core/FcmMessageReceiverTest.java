package com.velnenor.anytimetalk.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An offline message pushed to the app comes out as the app-internal MESSAGE_RECEIVER broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class FcmMessageReceiverTest {

    @Test
    public void offlineMessageIsBroadcastInsideTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        FcmMessageReceiver receiver = Robolectric.buildService(FcmMessageReceiver.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("body", "see you at noon");
        data.put("sender", "Alice");
        data.put("suffix", "room1");

        receiver.onMessageReceived(new RemoteMessage("sender-id", 1500000000000L, data));

        String action = app.getPackageName() + ".action.MESSAGE_RECEIVER";
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent intent = null;
        for (Intent candidate : sent) {
            if (action.equals(candidate.getAction())) {
                intent = candidate;
            }
        }
        assertEquals(action, intent.getAction());
        assertEquals(app.getPackageName(), intent.getPackage());
        assertEquals("see you at noon", intent.getStringExtra("message"));
        assertEquals(1500000000000L, intent.getLongExtra("sent_time", 0L));
        assertEquals("Alice", intent.getStringExtra("sender_name"));
        assertEquals("room1", intent.getStringExtra("notification_tag_suffix"));
    }
}
