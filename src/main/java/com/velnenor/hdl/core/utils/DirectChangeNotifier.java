package com.velnenor.hdl.core.utils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A non-anchored ChangeNotifiers is used by classes to broadcast a change to registered
 * ChangeListeners.
 * @param <T> Type of notification payload
 */
public class DirectChangeNotifier<T> {
    protected final List<ChangeListener<T>> mListeners;

    /**
     * Constructs a new ChangeNotifier
     */
    public DirectChangeNotifier() {
        // A mutable CopyOnWriteArrayList, so add() works and listeners may change during
        // a notification.
        this(new CopyOnWriteArrayList<ChangeListener<T>>());
    }

    /**
     * Constructs a new ChangeNotifier with an initial listener
     *
     * @param listener Initial listener.
     */
    public DirectChangeNotifier(ChangeListener<T> listener) {
        this();
        mListeners.add(listener);
    }

    /**
     * Constructs a new ChangeNotifier using the supplied list as listener list.
     *
     * @param listeners Existing list of ChangeListeners, if you don't know what you're doing
     *                  just use {@link #DirectChangeNotifier()}.
     */
    public DirectChangeNotifier(List<ChangeListener<T>> listeners) {
        // Uses the given list directly, so changes to the caller's list are seen. A copy-on-write
        // list lets listeners be added or removed while a notification iterates.
        mListeners = listeners;
    }

    /**
     * Adds a new listener to this notifier.
     *
     * @param listener The listener to add.
     */
    public void addListener(ChangeListener<T> listener) {
        // Duplicates are ignored, so each listener receives a change once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Has this notifier any listeners.
     * @return true if this notifier has any listeners, else false.
     */
    public boolean hasListeners() {
        return mListeners.size() > 0;
    }

    /**
     * Notifies all listener registered with this notifier about a change.
     *
     * @param change Change to inform about.
     */
    public void notifyChange(T change) {
        notifyListeners(change);
    }

    /**
     * Notifies a listener about a change on the calling thread. Sub-classes may deliver the
     * change on another thread.
     *
     * @param listener Listener to notify.
     * @param change Change to inform about.
     */
    protected void notifyListener(ChangeListener<T> listener, T change) {
        listener.onChange(change);
    }

    /**
     * Notifies all listeners about a change.
     *
     * @param change Change to inform about.
     */
    protected void notifyListeners(T change) {
        // With a copy-on-write list this iterates a snapshot; list changes made during delivery
        // apply to the next notification.
        for (ChangeListener<T> listener : mListeners) {
            notifyListener(listener, change);
        }
    }

    /**
     * Removes a listener from this notifier.
     *
     * @param listener Listener to remove
     */
    public void removeListener(ChangeListener<T> listener) {
        // Removes the first equal entry; an unknown listener is ignored.
        mListeners.remove(listener);
    }

    /**
     * Removes all listeners from this notifier.
     */
    public void removeListeners() {
        mListeners.clear();
    }
}
