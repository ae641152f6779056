/*
 * Callbacks a DataConnection makes on open, disconnect, close and received data, plus inherited
 * stats callbacks.
 */
package com.velnenor.anytimetalk.core;

public interface DataConnectionListener extends PeerStatsListener {

    void onOpened(DataConnection conn);

    void onDisconnected(DataConnection conn);

    void onClosed(DataConnection conn);

    void onDataReceived(DataConnection conn, Object data);
}
