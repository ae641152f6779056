package com.velnenor.hdl.core.accessory;

/**
 * Callbacks for the accessory connection state.
 */
public interface AccessoryConnectionStateListener {

    /**
     * Types of accessory connection failure.
     */
    enum ConnectionFailedType {

        /**
         * Socket creation error.
         */
        SOCKET_CREATION_ERROR,

        /**
         * Socket opening error.
         */
        SOCKET_OPEN_ERROR,

        /**
         * Unknown error.
         */
        UNKNOWN
    }

    /**
     * Called when the connection between the phone and the accessory is established.
     */
    void onAccessoryConnected();

    /**
     * Called when the connection attempt between the phone and the accessory failed.
     *
     * @param type the connection failed reason.
     */
    void onAccessoryConnectionFailed(ConnectionFailedType type);

    /**
     * Called when the connection between the phone and the accessory is lost.
     */
    void onAccessoryDisconnected();
}
