/*
 * Keeps a lock-guarded set of key-event listeners and passes each key event string to every one of
 * them through onTapped.
 */
package com.velnenor.eg.xea20.client.service.xea20device;

import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceKeyObserveService;

import java.util.HashSet;
import java.util.Set;

/**
 * Implementation for Xea20DeviceService Don't hold android callback in this Class.
 */
public class Xea20DeviceServiceImpl implements Xea20DeviceKeyObserveService {

    private final Object mKeyLock = new Object();

    private final Set<OnKeyEventListener> mKeyEventListeners = new HashSet<>();

    @Override
    public void registerListener(final OnKeyEventListener listener) {
        synchronized (mKeyLock) {
            // Null is ignored, and a duplicate is kept once.
            if (listener != null) {
                mKeyEventListeners.add(listener);
            }
        }
    }

    @Override
    public void sendKeyEvent(final String keyEvent) {
        // Delivery runs under the lock, so a listener must not register or unregister from inside
        // onTapped on the same thread, which would alter the HashSet mid-iteration.
        synchronized (mKeyLock) {
            for (final OnKeyEventListener listener : mKeyEventListeners) {
                listener.onTapped(keyEvent);
            }
        }
    }

    @Override
    public void unregisterListener(final OnKeyEventListener listener) {
        synchronized (mKeyLock) {
            if (listener != null && mKeyEventListeners.contains(listener)) {
                mKeyEventListeners.remove(listener);
            }
        }
    }

}
