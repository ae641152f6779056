package com.velnenor.hostapp.xea20.notification;

import android.app.Notification;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Provides notification controls.
 * 
 * <h3> Common scenario to handle a notification: </h3>
 * <p>
 * The component responsible for providing notification data   
 * should have a {@link NotificationProvider} callback implementation (see
 * {@link NotificationController#setNotificationProvider(NotificationProvider)}). 
 * This callback is invoked when some listener requests an update. </p>
 * <p>
 * A component may register a {@link NotificationListener}
 * when it is interested in the notification changes.</p>
 * <p>
 * At some point a listener requests the owner (provider) to 
 * update the notification through {@link NotificationController#requestNotificationUpdate()}.
 * This method is implemented by the owner who should create the new {@link Notification}.
 * When the notification is generated the owner should call the method 
 * {@link NotificationController#setNotification(Notification, NotificationData, boolean)} passing the data and the
 * {@code forceRefresh} parameter. Usually you want to 
 * set {@code forceRefresh} to {@code false}, but there are situations 
 * when {@code true} could help.</p>
 * <p>
 * The {@link NotificationController} will notify all its listeners about the changes.
 * The component interested in this notification data may update a UI and/or send the data
 * to the accessory. To get the notification, you may call the
 * {@link NotificationController#getNotification()}.</p> 
 * <p>
 * {@link NotificationController#cancelNotification()} notifies all listeners through
 * {@link NotificationListener#onNotificationCanceled()}.</p>
 * 
 */
public class NotificationController {
    /**
     * Use this name to obtain this controller:
     * {@link Feature#get(String, Context)}
     */
    public static final String FEATURE_NAME = "hostapp_feature_notification";
    private static final Class<NotificationController> LOG_TAG = NotificationController.class;
    /**
     * A copy-on-write list lets listeners unregister during a callback without breaking the loop.
     */
    private List<NotificationListener> mListeners =
            new CopyOnWriteArrayList<NotificationListener>(); 
    private Notification mNotification;
    private NotificationProvider mProvider;
    private NotificationData mNotificationData;
    
    /**
     * Cancel only informs listeners. The stored notification and data are kept.
     */
    private void notifyCanceled() {
        for (NotificationListener listener : mListeners) {
            listener.onNotificationCanceled();
        }
    }
    
    private void notifyChanges(Notification not, NotificationData prev, NotificationData curr) {
        for (NotificationListener listener : mListeners) {
            // Each listener gets its own clone, so one listener cannot change the notification the
            // others receive.
            listener.onNotificationChanged(not.clone(), prev, curr);
        }
    }
    
    public void cancelNotification() {
        notifyCanceled();
    }

    /**
     * @return Notification A copy of the notification.
     */
    public Notification getNotification() {
        // Throws NullPointerException if setNotification has not been called yet.
        return mNotification.clone();
    }
    
    /**
     * Registers a listener to the notification events. It should be called by  
     * a notification data consumer.
     * 
     * @param listener the object to be notified. 
     *
     * @see NotificationListener
     */
    public void registerNotificationListener(NotificationListener listener) {
        mListeners.add(listener);
        // Unlike notifyChanges, this passes the stored notification itself, not a clone, with null
        // as the previous data.
        if (mNotification != null && mNotificationData != null) {
            // In order to propagate the last data immediately to the listener.
            // Otherwise the listener would not know the changes until some
            // change in the data occurs.
            listener.onNotificationChanged(mNotification, null, mNotificationData);
        }
    }

    /**
     * Remove the {@link NotificationProvider}.
     *
     * @see NotificationProvider
     */    
    public void removeNotificationProvider() {
        mProvider = null;
    }

    /**
     * Should be called by a {@link NotificationListener} when it determines that 
     * the {@code NotificationController} should update the {@code Notification} object.
     */
    public void requestNotificationUpdate() {
        // With no provider set, an update request does nothing.
        if (mProvider != null) {
            mProvider.requestNotificationUpdate();
        }
    }

    /**
     * Sets the notification. This method should be called by a 
     * {@link NotificationProvider#requestNotificationUpdate()} implementation.
     * 
     * @param notification Notification to set.
     * @param notificationData data obtained from the Notification.
     * @param forceRefresh set to true to notify the listeners even if there were no changes.
     * 
     * @see NotificationListener
     * @see NotificationController#setNotificationProvider(NotificationProvider)
     */
    public void setNotification(Notification notification, NotificationData notificationData, boolean forceRefresh) {
        // Listeners are notified only on a forced refresh, the first data, or data that differs by
        // equals. A new notification with equal data is not stored.
        if (forceRefresh  || mNotificationData == null
                || !mNotificationData.equals(notificationData)) {
            // The old data is captured before it is overwritten, so listeners receive both states.
            NotificationData prevData = mNotificationData;
            mNotification = notification;
            mNotificationData = notificationData;
            HostAppLog.d(LOG_TAG, "setNotification prev:" + prevData + " new:" + notificationData);
            // The passed notification must be non-null, because each listener gets a clone of it.
            notifyChanges(notification, prevData, notificationData);
        }
    }

    /**
     * Sets the {@link NotificationProvider} that is asked to update the notification.
     * A {@code null} provider is ignored.
     * 
     * @param provider Object notified when the {@code Notification} needs to be
     * updated.
     */    
    public void setNotificationProvider(NotificationProvider provider) {
        // Passing null does not clear the provider; removeNotificationProvider does that.
        if (provider != null) {
            mProvider = provider;
        }
    }

    /**
     * Removes a {@link NotificationListener}. Remove your listeners when the 
     * notification is no longer needed.
     * 
     * @param listener the object to unregister.
     */       
    public void unregisterNotificationListener(NotificationListener listener) {
        mListeners.remove(listener);
    }
}
