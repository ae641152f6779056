package com.velnenor.eg.xea20.pfservice.xea20device;

/**
 * Connection observe service I/F
 */
public interface Xea20DeviceConnectObserveService {

    /**
     * Interface for listening to connection state change
     */
    interface ConnectionStateChangedListener {

        /**
         * Connection state is changed
         *
         * @param connectionState connection state
         */
        void onConnectionStateChanged(ConnectionState connectionState);
    }

    /**
     * Connection state
     */
    enum ConnectionState {
        // Invoked when Bluetooth connection to Xea20 is not established.
        Disconnected,
        // Invoked when it detects that BT connection has gone wrong.
        Error,
        // Invoked when Bluetooth connection to Xea20 has been established.
        Connected
    }

    /**
     * Implemented on the service side. getConnectionState and the listener calls of this interface
     * are delegated to it.
     */
    interface RequestHandler {

        /**
         * Get current connection state
         * @return connection state
         */
        ConnectionState getConnectionState();

        /**
         * Register listener for connection state change
         * @param listener listener
         */
        void registerListener(ConnectionStateChangedListener listener);

        /**
         * Unregister listener for connection state change
         * @param listener listener
         */
        void unregisterListener(ConnectionStateChangedListener listener);
    }

    /**
     * Set request handler
     *
     * @param requestHandler requestHandler
     */
    void setRequestHandler(RequestHandler requestHandler);

    /**
     * Get current connection state
     *
     * @return ConnectionState
     */
    ConnectionState getConnectionState();

    /**
     * Register listener for connection state changed event
     *
     * @param listener
     */
    void registerListener(ConnectionStateChangedListener listener);

    /**
     * Unregister listener for connection state changed event
     *
     * @param listener
     */
    void unregisterListener(ConnectionStateChangedListener listener);
}
