package com.velnenor.eg.xea20.client.notificationcapturer.medianotification;

import android.app.Notification;
import android.content.Context;
import android.media.session.MediaSession;
import android.service.notification.StatusBarNotification;

import com.velnenor.eg.xea20.client.notificationcapturer.BaseNotificationCapturer;

import java.util.HashMap;
import java.util.Map;

/**
 * This  class manages to capture Media Notifications. It also maintains a map for tracking the
 * MediaAppClient of all applications that provides Media Notification.
 */
public class MediaNotificationCapturer extends BaseNotificationCapturer {

    private final Object mMediaNotificationCapturerLock = new Object();

    private final Map<String, MediaAppClient> mMediaAppClientMap = new HashMap<>();

    private final MediaAppClientFactory mMediaAppClientFactory;

    /**
     * Create a NotificationCapturer with context.
     *
     * @param context The context of the media notification.
     */
    public MediaNotificationCapturer(Context context) {
        super(context);
        mMediaAppClientFactory = new MediaAppClientFactory(context);
    }

    /**
     * Find the MediaSession token in the notification.
     *
     * @param sbn A StatusBarNotification that may contain a MediaSession.
     * @return the {@link MediaSession.Token} of a MediaSession published in the notification, or
     * null if no MediaSession is found.
     */

    private MediaSession.Token findMediaSessionToken(StatusBarNotification sbn ) {
        // The result is null when the extras are missing, when the key is absent, or when the
        // value is not a MediaSession.Token.
        MediaSession.Token result = null;
        Notification notification = sbn.getNotification();
        // Extras may be null on some notifications, so they are checked before lookup.
        if (notification.extras != null) {
            if (!notification.extras.containsKey(Notification.EXTRA_MEDIA_SESSION)) {
                return result;
            }
            Object rawToken = notification.extras.get(Notification.EXTRA_MEDIA_SESSION);
            if (rawToken instanceof MediaSession.Token) {
                result = (MediaSession.Token) rawToken;
            }
        }

        return result;
    }

    /**
     * Retrieve the MediaAppStateMap as a map of MediaNotification via its package name.
     *
     * @return a MediaAppStateMap that represents the MediaNotification available in the frameworks.
     */
    public Map<String, MediaAppState> getMediaAppStateMap() {
        synchronized (mMediaNotificationCapturerLock) {
            Map<String, MediaAppState> resultMap = new HashMap<>();
            for (MediaAppClient client : mMediaAppClientMap.values()) {
                resultMap.put(client.getPackageName(), client.getMediaAppState());
            }
            return resultMap;
        }
    }

    @Override
    public void onReceiveNotifications(StatusBarNotification[] sbns) {
        synchronized (mMediaNotificationCapturerLock) {
            // If a package posts several notifications with tokens, the last one in the array
            // wins.
            Map<String, MediaSession.Token> mediaAppTokenMap = new HashMap<>();

            // Null entries in the array are skipped and do not clear any client state.
            for (StatusBarNotification sbn : sbns) {
                if (sbn == null) {
                    continue;
                }
                MediaSession.Token token = findMediaSessionToken(sbn);
                if (token != null) {
                    String packageName = sbn.getPackageName();
                    mediaAppTokenMap.put(packageName, token);
                    // Create a new MediaAppClient for new MediaNotification.
                    if (!mMediaAppClientMap.containsKey(packageName)) {
                        mMediaAppClientMap.put(packageName, mMediaAppClientFactory
                                .createMediaAppClient(packageName));
                    }
                }
            }

            // Clients are never removed from the map. A package with no token in this batch gets
            // null, which marks its notification as not visible while keeping its last state.
            for (MediaAppClient client : mMediaAppClientMap.values()) {
                String clientPkgName = client.getPackageName();
                MediaSession.Token token = null;
                if (mediaAppTokenMap.containsKey(clientPkgName)) {
                    token = mediaAppTokenMap.get(clientPkgName);
                }
                client.updateMediaNotificationState(token);
            }
        }
    }
}
