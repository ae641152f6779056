/*
 * Records the client's current connection state, starting at DETACHED. It answers whether the
 * session is initialized.
 */
package com.draratro.csx.sagent.client.service.lib.client_manager_service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionStateMachine {

    private final Logger mLogger = LoggerFactory.getLogger(this.getClass().getSimpleName());

    private ConnectionState state = ConnectionState.DETACHED;

    /**
     * Any transition is accepted without checking the old state. Each change is logged as old ->
     * new.
     */
    public void updateState(ConnectionState newState) {
        ConnectionState oldState = this.state;
        this.state = newState;
        mLogger.debug("updateState() {} -> {}", oldState, newState);
    }

    public boolean isInitialized() {
        return ConnectionState.INITIALIZED == this.state;
    }
}
