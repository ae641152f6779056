/*
 * Thread-safe set of listeners with a broadcast driven by a callback. Registering the same
 * listener twice, or unregistering one that is not registered, throws IllegalArgumentException.
 */
package com.velnenor.agent.asset.core.thread;

import java.io.Closeable;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListenerRegistry<T> implements Closeable {

    public interface Callback<U> {
        void deliver(U listener);
    }

    private final Logger mLogger = LoggerFactory.getLogger(ListenerRegistry.class);
    /**
     * A CopyOnWriteArraySet lets notifyEach iterate over a snapshot. Listeners may register or
     * unregister during delivery without a ConcurrentModificationException, but such changes are
     * not seen in the current pass.
     */
    private CopyOnWriteArraySet<T> listeners = new CopyOnWriteArraySet<>();

    public void notifyEach(final Callback<T> message) {
        for (T listener : listeners) {
            message.deliver(listener);
        }
    }

    public void register(final T listener) {
        if (!listeners.add(listener)) {
            throw new IllegalArgumentException("already registered.");
        }
    }

    public void unregister(final T listener) {
        if (!listeners.remove(listener)) {
            throw new IllegalArgumentException("not registered.");
        }
    }

    @Override
    public void close() {
        // Only logs listeners that are still registered; it neither clears nor notifies them.
        if (!listeners.isEmpty()) {
            mLogger.warn("must unregister all listeners before close(). mListeners={}", listeners);
        }
    }
}
