/*
 * Socket failures passed to ConnectionCallback.onConnectionFailed.
 */
package com.velnenor.device;

public enum SocketError {

    SocketCreationError,
    SocketOpenError;
}
