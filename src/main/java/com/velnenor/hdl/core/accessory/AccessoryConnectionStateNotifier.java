package com.velnenor.hdl.core.accessory;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A type safe notifier that notifies all listeners of a connection state.
 */
public class AccessoryConnectionStateNotifier {

    /**
     * An interface indicating that the listener should be notified about connection failure.
     *
     * @param <T> the connection failed cause type.
     */
    public interface ConnectionFailedNotifier<T> {

        /**
         * The method that are called to notify the listener about connection failure.
         *
         * @param type the connection failed cause.
         */
        void notifyConnectionFailed(T type);
    }

    /**
     * Notifies listeners in a set that permits add or remove during iteration; each loop sees a
     * snapshot taken when it started.
     */
    private static final Class<AccessoryConnectionStateNotifier> LOG_TAG = AccessoryConnectionStateNotifier.class;

    /**
     * Copy-on-write set: duplicates are ignored, and iteration never throws on concurrent change,
     * which suits rare registration and frequent notification.
     */
    private final Set<AccessoryConnectionStateListener> mConnectionStateListeners = new CopyOnWriteArraySet<AccessoryConnectionStateListener>();

    private void notifyConnected() {
        for (AccessoryConnectionStateListener listener : mConnectionStateListeners) {
            listener.onAccessoryConnected();
        }

    }

    private void notifyDisconnected() {
        for (AccessoryConnectionStateListener listener : mConnectionStateListeners) {
            listener.onAccessoryDisconnected();
        }
    }

    /**
     * Adds a new connection state listener. Does nothing if the listener already exists.
     *
     * @param listener the listener to add.
     */
    public void add(AccessoryConnectionStateListener listener) {
        // The new Exception is passed only so the log can record the caller's stack; it is never
        // thrown.
        HostAppLog.d(LOG_TAG, "listener added class = %s", listener.getClass().getSimpleName(), new Exception());
        mConnectionStateListeners.add(listener);
    }

    /**
     * Notifies all connection state listeners about a connection failure.
     *
     * @param type the connection failed type.
     */
    public void notifyConnectionFailed(
            AccessoryConnectionStateListener.ConnectionFailedType type) {
        for (AccessoryConnectionStateListener listener : mConnectionStateListeners) {
            listener.onAccessoryConnectionFailed(type);
        }
    }

    /**
     * Notifies all listeners about the current state.
     *
     * @param connected <code>true</code> if the accessory is connected.
     */
    public void notifyConnectionState(boolean connected) {
        // Exactly one of connected or disconnected is sent to every listener, even if the state
        // has not changed since the last call.
        HostAppLog.d(LOG_TAG, "notifier = %d", mConnectionStateListeners.size());
        if (connected) {
            notifyConnected();
        } else {
            notifyDisconnected();
        }
    }

    /**
     * Removes the given connection listener. Does nothing if the listener doesn't exist.
     *
     * @param listener the listener to remove.
     */
    public void remove(AccessoryConnectionStateListener listener) {
        // Stack trace is logged to show who removed the listener.
        HostAppLog.d(LOG_TAG, "listener removed class = %s", listener.getClass().getSimpleName(), new Exception());
        mConnectionStateListeners.remove(listener);
    }
}
