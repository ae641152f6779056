/*
 * Connection lifecycle callbacks, where a failure carries a SocketError.
 */
package com.velnenor.device;

public interface ConnectionCallback {

    void onConnected();

    void onConnectionFailed(SocketError pError);

    void onDisconnected();
}
