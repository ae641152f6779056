package com.velnenor.eg.xea20.client.notificationcapturer;

import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

/**
 * This is a base class which implements the following features.
 *
 * <ul>
 *     <li>prepare {@link NotificationCapturerReceiver}.</li>
 *     <li>register a {@link NotificationCapturerReceiver.NotificationCapturerReceiverListener}
 *     to the Receiver.</li>
 * </ul>
 */
public abstract class BaseNotificationCapturer implements
        NotificationCapturerReceiver.NotificationCapturerReceiverListener {

    /**
     * {@link Context} object, in order to access resources and system services.
     */
    protected final Context mContext;

    /**
     * Receiver to store notifications.
     */
    protected final NotificationCapturerReceiver mNotificationCapturerReceiver;

    /**
     * Create instance.
     *
     * @param context Context object.
     */
    public BaseNotificationCapturer(final Context context) {
        // The application context is kept so this object does not hold on to a shorter-lived
        // context.
        mContext = context.getApplicationContext();
        mNotificationCapturerReceiver = new NotificationCapturerReceiver();
    }

    /**
     * Get Context object.
     *
     * @return Context
     */
    protected Context getContext() {
        return mContext;
    }

    public StatusBarNotification[] getNotifications() {
        return mNotificationCapturerReceiver.getNotifications();
    }

    /**
     * Start capture process.
     * When process starts, internal receiver will be started and would update status bar
     * notifications.
     */
    public void start() {
        // The listener is registered before the receiver, so the first broadcast that arrives is
        // delivered to it.
        mNotificationCapturerReceiver.registerListener(this);
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
        broadcastManager.registerReceiver(mNotificationCapturerReceiver,
                NotificationCapturerReceiver.createIntentFilter());
    }

    /**
     * Finish capture process.
     */
    public void stop() {
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
        // This is the reverse of start(): the receiver is unregistered first, and then the
        // listener.
        broadcastManager.unregisterReceiver(mNotificationCapturerReceiver);
        mNotificationCapturerReceiver.unregisterListener(this);
    }
}
