package com.draratro.csx.sagent.client.service.lib.client_manager_service;

import org.a.b_2;
import org.a.c_2;

public class ConnectionStateMachine {

    private final b_2 mLogger = c_2.eW(this.getClass().getSimpleName());

    private ConnectionState state = ConnectionState.DETACHED;

    /**
     * Sets any state with no transition check; the change is logged.
     */
    public void updateState2(ConnectionState newState) {
        ConnectionState oldState = this.state;
        this.state = newState;
        mLogger.c("updateState() {} -> {}", oldState, newState);
    }

    public boolean isInitialized() {
        return ConnectionState.INITIALIZED == this.state;
    }
}
