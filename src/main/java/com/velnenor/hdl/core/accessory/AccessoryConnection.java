package com.velnenor.hdl.core.accessory;

/**
 * Represents a connection to an accessory.
 */
public interface AccessoryConnection<T> extends AccessoryConnectionStateProvider, AccessoryMessageProvider<T>,
        AccessoryMessageSender<T> {

    /**
     * Closes the accessory connection.
     */
    void close();
}
