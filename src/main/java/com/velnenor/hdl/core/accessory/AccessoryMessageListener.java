package com.velnenor.hdl.core.accessory;

/**
 * A listener for messages sent from an accessory.
 */
public interface AccessoryMessageListener<T> {

    /**
     * Called when a message has been received from the accessory.
     *
     * @param message the new message.
     */
    void onMessageReceived(T message);
}
