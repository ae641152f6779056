package com.velnenor.hostapp.xea20.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.velnenor.anytimetalk.core.FcmMessageReceiver;
import com.velnenor.hdl.features.anytimetalk.voice.utils.OfflineMessageUtil;
import com.velnenor.hostapp.xea20.api.AccessoryRemoteControlServiceTest;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * An offline message pushed while the earphone is away ends up as a notification from its sender,
 * tagged by the message's suffix, with the push's send time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccessoryRemoteControlServiceTest.FeatureApplication.class)
public class AnytimeTalkMessageReceiverTest {

    @Test
    public void pushedOfflineMessageIsNotified() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> data = new HashMap<>();
        data.put("body", "calling you");
        data.put("sender", "Ben");
        data.put("suffix", "room1");

        Robolectric.buildService(FcmMessageReceiver.class).create().get()
                .onMessageReceived(new RemoteMessage("sender-id", 1500000000000L, data));
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getNotification("anytimetalk_message_receiver_room1", 2);
        assertNotNull("no notification for the message", notification);
        assertEquals("Ben", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(OfflineMessageUtil.getOfflineMessage(app),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1500000000000L, notification.when);
        assertEquals(2, shadowOf(manager).size());
    }
}
