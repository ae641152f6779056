/*
 * Callback that tries to repair the connection for a resolve type.
 */
package com.velnenor.hostapp.xea20.connection;

public interface ConnectionResolver {
    void resolveConnection(ConnectionController.ResolveType resolveType, String primaryDeviceAddress, String targetDeviceAddress);
}
