package com.velnenor.hdl.core.accessory;

/**
 * Controller that is responsible for establishing and maintaining a connection to an accessory.
 */
public interface AccessoryConnectionProvider<T> {

    /**
     * Called when connection is needed. This means {@link AccessoryConnectionListener} will be
     * called to notify when the connection is created or when an error occurred.
     */
    void connect();

    /**
     * Stops any connection attempt.
     */
    void stop();

    /**
     * Registers a new listener to get notifications when the connection changes.
     *
     * @param listener the new listener
     */
    void registerConnectionListener(AccessoryConnectionListener<T> listener);

    /**
     * Unregisters the given connection listener.
     *
     * @param listener the listener to unregister
     */
    void unregisterConnectionListener(AccessoryConnectionListener<T> listener);
}
