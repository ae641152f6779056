/*
 * Implements AccessoryConnection as a no-op: registering or removing listeners, posting messages
 * with or without a send-status listener, and closing all do nothing, and the connection always
 * reports itself as disconnected.
 */
package com.velnenor.hdl.core.accessory.dummy;

import com.velnenor.hdl.core.accessory.AccessoryConnection;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryMessageListener;
import com.velnenor.hdl.core.accessory.SendStatusListener;

/**
 * This is a dummy blank implementation of an accessory connection.
 */
public class DummyConnection<T> implements AccessoryConnection<T> {

    @Override
    public void registerConnectionStateListener(AccessoryConnectionStateListener listener) {

    }

    @Override
    public void unregisterConnectionStateListener(AccessoryConnectionStateListener listener) {

    }

    @Override
    public void registerMessageListener(AccessoryMessageListener<T> listener) {

    }

    @Override
    public void unregisterMessageListener(AccessoryMessageListener<T> listener) {

    }

    @Override
    public void post(T message) {

    }

    /**
     * The send-status listener is never called, so a caller waiting on it gets no callback.
     */
    @Override
    public void post(T message, SendStatusListener listener) {

    }

    @Override
    public boolean isConnected() {
        // Fixed at false; nothing here opens a connection.
        return false;
    }

    @Override
    public void close() {

    }

}
