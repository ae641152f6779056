/*
 * Forwards head-gesture enable and disable requests to a request handler and delivers detected
 * gestures to registered listeners. The listener set is a plain HashSet, so every access to it
 * holds mGestureLock.
 */
package com.velnenor.eg.xea20.client.service.xea20device;

import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceHeadGestureObserveService;

import java.util.HashSet;
import java.util.Set;

public class Xea20DeviceHeadGestureObserveServiceImpl implements
        Xea20DeviceHeadGestureObserveService {

    private static final Class<?> CLASS_TAG = Xea20DeviceHeadGestureObserveServiceImpl.class;

    private final Object mGestureLock = new Object();

    private final Set<OnGestureEventListener> mGestureEventListeners = new HashSet<>();

    private RequestHandler mRequestHandler = null;

    @Override
    public void disableHeadGesture(final OperationType type) {
        // Without a handler the request is dropped with no log, as in enableHeadGesture.
        if (mRequestHandler != null) {
            this.mRequestHandler.disableHeadGesture(type);
        }
    }

    @Override
    public void enableHeadGesture(final OperationType type) {
        if (mRequestHandler != null) {
            this.mRequestHandler.enableHeadGesture(type);
        }
    }

    @Override
    public void registerListener(final OnGestureEventListener listener) {
        synchronized (mGestureLock) {
            // Null listeners are ignored, and a duplicate is stored once.
            if (listener != null) {
                mGestureEventListeners.add(listener);
            }
        }
    }

    @Override
    public void sendGestureDetected(final GestureType type, final OperationType operationType) {
        // Listeners are called while the lock is held, so a callback must not register or
        // unregister a listener: on another thread that blocks until delivery ends, and on the
        // same thread it changes the set during iteration, which HashSet reports with
        // ConcurrentModificationException.
        synchronized (mGestureLock) {
            for (final OnGestureEventListener listener : mGestureEventListeners) {
                listener.onGestured(type, operationType);
            }
        }
    }

    @Override
    public void setRequestHandler(final RequestHandler requestHandler) {
        EgfwLog.d(CLASS_TAG, "setRequestHandler");
        this.mRequestHandler = requestHandler;
    }

    @Override
    public void unregisterListener(final OnGestureEventListener listener) {
        synchronized (mGestureLock) {
            // Null or unknown listeners leave the set unchanged.
            if (listener != null && mGestureEventListeners.contains(listener)) {
                mGestureEventListeners.remove(listener);
            }
        }
    }

}
