package com.velnenor.hdl.core.accessory;

/**
 * An accessory that is capable of receiving messages sent from an accessory.
 */
public interface AccessoryMessageProvider<T> {

    /**
     * Registers a message listener that gets notified when a message is received from the accessory.
     *
     * @param listener the new listener to get notifications.
     */
    void registerMessageListener(AccessoryMessageListener<T> listener);

    /**
     * Removes a listener to unsubscribe from messages.
     *
     * @param listener the listener to remove.
     */
    void unregisterMessageListener(AccessoryMessageListener<T> listener);
}
