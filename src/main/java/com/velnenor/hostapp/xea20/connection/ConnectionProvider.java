package com.velnenor.hostapp.xea20.connection;

/**
 * API for handling the configuration of the connection mode.
 */
public interface ConnectionProvider {

    /**
     * Register listener which will be notified if the connection mode changes.
     *
     * @param listener
     *            Listener to be notified when changes occur.
     */
    void registerConnectionModeChangeListener(ConnectionController.ConnectionModeChangeListener listener);

    /**
     * Unregister a previously registered listener.
     *
     * @param listener
     *            Listener to be un-registered.
     */
    void unregisterConnectionModeChangeListener(ConnectionController.ConnectionModeChangeListener listener);

    /**
     * @return true if primary connection mode is currently selected.
     */
    boolean isPrimaryConnectionEnabled();

    /**
     * @param enabled
     *            true if primary connection mode should be enabled.
     */
    void setPrimaryConnectionEnabled(boolean enabled);

}
