package com.velnenor.eg.xea20.client.notificationcapturer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashSet;
import java.util.Set;

/**
 * A BroadcastReceiver to receive status bar notifications from {@link NotificationCapturerService}.
 *
 * Usage
 * 1) Register to LocalBroadcastManager with intent filter created by {@link #createIntentFilter()}.
 * 2) Register listener.
 * 3) Implement each SubClass.
 */
public class NotificationCapturerReceiver extends BroadcastReceiver {

    /**
     * The action is only ever broadcast locally, through LocalBroadcastManager.
     */
    public static final String ACTION_CHANGE_NOTIFICATION_LIST =
            "com.velnenor.eg.xea20.client.notificationcapturer.action.CHANGE_NOTIFICATION_LIST";

    public static final String KEY_STATUS_BAR_NOTIFICATIONS =
            "StatusBarNotifications";

    /**
     * A listener to receive StatusBarNotification, which are passed from
     * {@link NotificationCapturerService}.
     */
    public interface NotificationCapturerReceiverListener {

        /**
         * Notifications to receive.
         *
         * @param statusBarNotifications Notifications to receive.
         */
        void onReceiveNotifications(final StatusBarNotification[] statusBarNotifications);
    }

    /**
     * Receive list of {@link StatusBarNotification}s.
     */
    protected StatusBarNotification[] mStatusBarNotifications = new StatusBarNotification[0];

    /**
     * This is a HashSet, so the same listener registered twice is notified only once, and
     * iteration order is not defined.
     */
    protected Set<NotificationCapturerReceiverListener> mListeners;


    /**
     * Create {@link IntentFilter} with supported actions. If you use this filter, you can receive
     * the following broadcasts.
     *
     * <ul>
     *     <li>{@link #ACTION_CHANGE_NOTIFICATION_LIST}</li>
     * </ul>
     *
     * @return IntentFilter instance.
     */
    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CHANGE_NOTIFICATION_LIST);
        return filter;
    }

    /**
     * Send notification broadcasting.
     *
     * @param context Context object.
     * @param notifications notification list.
     */
    public static void sendNotifications(final Context context,
                                         final StatusBarNotification[] notifications) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_CHANGE_NOTIFICATION_LIST);
        intent.putExtra(KEY_STATUS_BAR_NOTIFICATIONS, notifications);
        // The broadcast goes to receivers registered in this process through
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Get notifications obtained from broadcasting.
     *
     * @return Notifications.
     */
    public StatusBarNotification[] getNotifications() {
        // Returns a copy, so callers cannot change the stored array. Before the first broadcast,
        // the result is an empty array.
        return mStatusBarNotifications.clone();
    }

    /**
     * Create instance.
     */
    public NotificationCapturerReceiver() {
        mListeners = new HashSet<>();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // A switch on a null action string throws NullPointerException.
        switch (action) {
            case ACTION_CHANGE_NOTIFICATION_LIST: {
                StatusBarNotification[] array = (StatusBarNotification[])
                        intent.getParcelableArrayExtra(KEY_STATUS_BAR_NOTIFICATIONS);
                onReceiveNotifications(array);
                break;
            }
        }
    }

    /**
     * Called when receiving the latest notifications.
     *
     * @param statusBarNotifications Notifications.
     */
    protected void onReceiveNotifications(final StatusBarNotification[] statusBarNotifications) {
        // A null payload leaves the previous notifications unchanged and no listener is notified.
        if (statusBarNotifications == null) {
            return;
        }
        // The array is replaced whole rather than merged; each broadcast carries the full current
        // list.
        mStatusBarNotifications = statusBarNotifications;
        for (final NotificationCapturerReceiverListener listener : mListeners) {
            // Each listener gets its own copy, so one listener's edits do not reach the others or
            // the stored array.
            listener.onReceiveNotifications(mStatusBarNotifications.clone());
        }
    }

    /**
     * Register a {@link NotificationCapturerReceiverListener} to send notifications to.
     *
     * @param listener Listener.
     */
    public void registerListener(final NotificationCapturerReceiverListener listener) {
        mListeners.add(listener);
    }

    /**
     * Unregister a {@link NotificationCapturerReceiverListener}.
     *
     * @param listener Listener with notifications.
     */
    public void unregisterListener(final NotificationCapturerReceiverListener listener) {
        mListeners.remove(listener);
    }
}
