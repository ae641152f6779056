/*
 * Adapts connection events for subclasses. The inner callback logs a connect, a failure with its
 * SocketError, or a disconnect, then invokes the same-named method on the enclosing object, where
 * the concrete subclass supplies the handling.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper;

import com.velnenor.device.ConnectionCallback;
import com.velnenor.device.SocketError;
import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * A listener to receive information about the accessory connection state.
 */
public abstract class SdicConnectionStateListener implements ConnectionCallback {

    private static final Class<SdicConnectionStateListener> LOG_TAG = SdicConnectionStateListener.class;

    final ConnectionCallback sdicListener = new ConnectionCallback() {

        @Override
        public void onConnected() {
            HostAppLog.d(LOG_TAG, "onConnected");

            SdicConnectionStateListener.this.onConnected();
        }

        @Override
        public void onConnectionFailed(SocketError error) {
            HostAppLog.d(LOG_TAG, "onConnectionFailed: type=" + error);

            // The error is forwarded as received; a null value would only show as "null" in the
            // log line above.
            SdicConnectionStateListener.this.onConnectionFailed(error);
        }

        @Override
        public void onDisconnected() {
            HostAppLog.d(LOG_TAG, "onDisconnected");

            SdicConnectionStateListener.this.onDisconnected();
        }
    };
}
