package com.velnenor.hostapp.xea20.notification;

import android.app.Notification;

/**
 * A listener interface for receiving notification events.
 * @see {@link NotificationController}
 */
public interface NotificationListener {
    /**
     * Called when the {@link Notification} has been updated.
     * @param notification the updated {@link Notification}.
     * @param prevData previous notification data, may be null.
     * @param currData current notification data.
     */
    public void onNotificationChanged(Notification notification, NotificationData prevData, NotificationData currData);
    /**
     * Called when the notification is canceled. The last notification stays readable afterwards.
     */
    public void onNotificationCanceled();
}
