package com.velnenor.hdl.core.accessory;

/**
 * Allows to listen to changes in the connection state.
 */
public interface AccessoryConnectionStateProvider {

    /**
     * Registers an {@link AccessoryConnectionStateListener}.
     *
     * @param listener the new listener.
     */
    void registerConnectionStateListener(AccessoryConnectionStateListener listener);

    /**
     * Removes the given connection state listener. The listener will no longer get any notification
     * about disconnects or connects.
     *
     * @param listener the listener to remove.
     */
    void unregisterConnectionStateListener(AccessoryConnectionStateListener listener);

    /**
     * Checks if the connection is connected or not.
     *
     * @return <code>true</code> if the accessory is connected.
     */
    boolean isConnected();
}
