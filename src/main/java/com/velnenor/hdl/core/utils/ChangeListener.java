package com.velnenor.hdl.core.utils;

/**
 * Listener interface for notifications.
 *
 * @param <T> Type of the change.
 */
public interface ChangeListener<T> {
    /**
     * Invoked once per notification; the thread depends on the notifier.
     */
    void onChange(T change);
}
