package com.velnenor.hostapp.xea20.notification;

/**
 * A callback interface that is called when the {@link NotificationController} 
 * needs the {@link Notification} to update its data and notify the listeners.
 * @see {@link NotificationController}
 */
public interface NotificationProvider {
    /**
     * The implementation should answer by calling setNotification on the controller.
     */
    public void requestNotificationUpdate();
}
