package com.velnenor.eg.xea20.client.notificationcapturer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Posted and removed status-bar notifications reach the capturer's receivers as the full current
 * list, and only once the host app has marked the assistant setup.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCapturerServiceTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<Integer> mListSizes = new ArrayList<>();

    private StatusBarNotification notification(int id) {
        Notification notification = new Notification.Builder(mApp, "channel")
                .setContentTitle("message " + id).build();
        return new StatusBarNotification("com.example.mail", "com.example.mail", id, null,
                Process.myUid(), 0, notification, Process.myUserHandle(), null, 0L);
    }

    @Test
    public void postedAndRemovedNotificationsAreBroadcastAsTheCurrentList() {
        NotificationCapturerReceiver receiver = new NotificationCapturerReceiver();
        receiver.registerListener(new NotificationCapturerReceiver.NotificationCapturerReceiverListener() {
            @Override
            public void onReceiveNotifications(StatusBarNotification[] notifications) {
                mListSizes.add(notifications.length);
            }
        });
        LocalBroadcastManager.getInstance(mApp).registerReceiver(receiver,
                NotificationCapturerReceiver.createIntentFilter());
        NotificationCapturerService service =
                Robolectric.setupService(NotificationCapturerService.class);

        service.onNotificationPosted(notification(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("dropped before the assistant setup", 0, mListSizes.size());

        new TutorialSettingsManager(mApp).setVoiceAssistantSetupProgress(true);
        service.onNotificationPosted(notification(1));
        service.onNotificationPosted(notification(2));
        service.onNotificationPosted(notification(2));
        service.onNotificationRemoved(notification(1));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(1, 2, 2, 1), mListSizes);
        assertEquals(2, receiver.getNotifications()[0].getId());
    }
}
