package com.velnenor.hdl.core.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * A ChangeNotifiers is used by classes to broadcast a change to registered ChangeListeners.
 *
 * @param <T> Type of notification payload
 */
public class ChangeNotifier<T> extends DirectChangeNotifier<T> {
    protected final Handler mHandler;

    /**
     * Constructs a new ChangeNotifier
     */
    public ChangeNotifier() {
        // Without an explicit handler, changes are delivered on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Constructs a new ChangeNotifier using the supplied list as listener list.
     *
     * @param anchoredOnHandler explicit decide which handler to anchor changes on.
     * @param listeners Existing list of ChangeListener, if you don't know what you're doing
     *                  just use {@link #ChangeNotifier()}.
     */
    public ChangeNotifier(Handler anchoredOnHandler, List<ChangeListener<T>> listeners) {
        super(listeners);
        // Changes are delivered on this handler's looper; it must not be null.
        mHandler = anchoredOnHandler;
    }

    /**
     * Constructs a new ChangeNotifier with an initial listener
     *
     * @param listener Initial listener.
     */
    public ChangeNotifier(ChangeListener<T> listener) {
        super(listener);
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Constructs a new ChangeNotifier using the supplied list as listener list.
     *
     * @param listeners Existing list of ChangeListeners, if you don't know what you're doing
     *                  just use {@link #ChangeNotifier()}.
     */
    public ChangeNotifier(List<ChangeListener<T>> listeners) {
        super(listeners);
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void notifyChange(final T change) {
        // Iterates a snapshot, so listeners added or removed during delivery take effect from the
        // next change.
        for (final ChangeListener<T> listener : mListeners) {
            notifyListener(listener, change);
        }
    }

    @Override
    public void notifyListener(final ChangeListener<T> listener, final T change) {
        // On the target looper the call is synchronous; from any other thread it is posted and
        // runs later, in the handler's queue order.
        if (Looper.myLooper() == mHandler.getLooper()) {
            listener.onChange(change);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onChange(change);
                }
            });
        }
    }
}
