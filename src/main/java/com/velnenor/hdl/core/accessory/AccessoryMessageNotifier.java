package com.velnenor.hdl.core.accessory;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Allows adding a type safe listener to get notifications about incoming messages or other events.
 */
public class AccessoryMessageNotifier<T> {

    /**
     * Copy-on-write set: duplicate listeners are ignored, and listeners may add or remove during
     * notification without errors.
     */
    private final Set<AccessoryMessageListener<T>> mListeners = new
            CopyOnWriteArraySet<AccessoryMessageListener<T>>();

    /**
     * Adds a message listener. Does nothing if the listener already exists.
     *
     * @param listener the listener to add.
     */
    public void add(AccessoryMessageListener<T> listener) {
        mListeners.add(listener);
    }

    /**
     * Checks if the notifier contains any listeners.
     *
     * @return <code>true</code> if any listeners has been added.
     */
    public boolean hasListeners() {
        return !mListeners.isEmpty();
    }

    /**
     * Notifies all listeners that a message has been received.
     *
     * @param message the received message.
     */
    public void notifyMessage(T message) {
        for (AccessoryMessageListener<T> listener : mListeners) {
            listener.onMessageReceived(message);
        }
    }

    /**
     * Removes the given message listener. Does nothing if the listener doesn't exist.
     *
     * @param listener the listener to remove.
     */
    public void remove(AccessoryMessageListener<T> listener) {
        mListeners.remove(listener);
    }
}
