package com.velnenor.hdl.core.accessory;

/**
 * Listener for {@link AccessoryConnectionProvider}.
 */
public interface AccessoryConnectionListener<T> {

    /**
     * Called after the provider has established a connection. The connection is ready to be used.
     *
     * @param connection the new created connection.
     */
    void onNewConnection(AccessoryConnection<T> connection);

    /**
     * Called when an error occurred.
     *
     * @param errorType the type of error.
     */
    void onFailure(ErrorType errorType);

    /**
     * Error types.
     */
    enum ErrorType {
        /**
         * Used when the failure matches neither socket error.
         */
        UnknownError,

        /**
         * Socket creation failed.
         */
        SocketCreationError,

        /**
         * Socket opening failed.
         */
        SocketOpenError
    }
}
