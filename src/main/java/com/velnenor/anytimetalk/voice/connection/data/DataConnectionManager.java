package com.velnenor.anytimetalk.voice.connection.data;

import com.velnenor.anytimetalk.core.DataConnection;
import com.velnenor.anytimetalk.core.DataConnectionListener;
import com.velnenor.anytimetalk.voice.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Data connection manager for send / receive data connection.
 * @hide
 */
class DataConnectionManager {
    private static final String LOG_TAG = "DataConnectionManager";
    /**
     * Guarded by synchronizing on this list itself; each method locks it for its own changes.
     */
    private final ArrayList<DataConnection> mDataConnections = new ArrayList<DataConnection>();

    /**
     * Add data connection.
     *
     * @param dataConnection data connection
     * @param listener a listener for data connection.
     * @return the result of process.
     */
    boolean addDataConnection(final DataConnection dataConnection, final DataConnectionListener listener) {
        if (dataConnection == null) {
            Log.w(LOG_TAG, "addDataConnection: dataConnection is null");
            return false;
        }

        boolean ret = false;
        synchronized (mDataConnections) {
            // The listener is attached even when the connection is already in the list.
            dataConnection.setListener(listener);
            if (!mDataConnections.contains(dataConnection)) {
                ret = mDataConnections.add(dataConnection);
            } else {
                Log.d(LOG_TAG, "addDataConnection: " + dataConnection.getPeerId() + " is already added");
            }
        }

        return ret;
    }

    /**
     * Close all data connections.
     */
    void closeAllDataConnections() {
        ArrayList<DataConnection> dataConnections;

        synchronized (mDataConnections) {
            // The list is copied and cleared under the lock, and the connections are closed
            // outside it, so a close callback that comes back here cannot change the list while it
            // is being iterated.
            dataConnections = new ArrayList<DataConnection>(mDataConnections);
            mDataConnections.clear();
        }
        for (DataConnection dataConnection : dataConnections) {
            dataConnection.close();
        }
    }

    /**
     * Close data connection.
     *
     * @param dataConnection A data connection to be closed.
     */
    void closeDataConnection(final DataConnection dataConnection) {
        if (dataConnection == null) {
            Log.w(LOG_TAG, "closeDataConnection: dataConnection is null");
            return;
        }

        // Removal and close happen separately, so closing a connection that is not in the list
        // still calls close().
        synchronized (mDataConnections) {
            mDataConnections.remove(dataConnection);
        }
        dataConnection.close();
    }

    /**
     * Close the data connection by peer Id.
     *
     * @param peerId peer ID
     */
    void closeDataConnectionById(final String peerId) {
        synchronized (mDataConnections) {
            Iterator<DataConnection> iterator = mDataConnections.iterator();
            while (iterator.hasNext()) {
                DataConnection dataConnection = iterator.next();
                // Every connection with this peer ID is closed and removed, not just the first
                // one; a null peer ID on a connection would throw here.
                if (dataConnection.getPeerId().equals(peerId)) {
                    dataConnection.close();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Initialize data connection manager.
     */
    void init() {
        synchronized (mDataConnections) {
            mDataConnections.clear();
        }
    }

    /**
     * Release data connection manager.
     */
    void release() {
        closeAllDataConnections();
    }

    /**
     * Reset data connection manager.
     */
    void reset() {
        closeAllDataConnections();
    }
}
