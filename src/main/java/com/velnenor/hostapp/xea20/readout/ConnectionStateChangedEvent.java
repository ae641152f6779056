/*
 * A readout event that reports a new ConnectionController connection state, typed
 * ConnectionStateChanged.
 */
package com.velnenor.hostapp.xea20.readout;

import com.velnenor.hostapp.xea20.connection.ConnectionController;

public class ConnectionStateChangedEvent extends ReadoutEvent {
    /**
     * The notification of the connection state.
     */
    public ConnectionStateChangedEvent(ConnectionController.ConnectionState state) {
        super(Types.ConnectionStateChanged);
        mConnectionState = state;
    }

    /**
     * ReadoutDeviceDisconnectedMode compares this with CONNECTED to decide whether to leave its
     * mode.
     */
    public ConnectionController.ConnectionState mConnectionState;
}
