package com.velnenor.hdl.core.accessory;

/**
 * Message sender for an accessory.
 */
public interface AccessoryMessageSender<T> {

    /**
     * Sends a message to the accessory.
     *
     * @param message the message to send.
     */
    void post(T message);

    /**
     * Sends a message to the accessory and lets the given listener know about the send status.
     *
     * @param message the message to send.
     * @param listener the listener to notify about send status.
     */
    void post(T message, SendStatusListener listener);
}
