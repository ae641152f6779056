/*
 * Fans display events out to a set of registered listeners. All three methods synchronize on
 * mLock, so registration changes and announcements never interleave across threads.
 */
package com.velnenor.eg.xea20.client.service.sample;

import com.velnenor.eg.xea20.pfservice.sample.SampleDisplayService;

import java.util.HashSet;
import java.util.Set;

/**
 * Sample Display Service Implementation for Android.
 *
 */
public class AndroidDisplayService implements SampleDisplayService {
    private final Object mLock = new Object();
    private Set<DisplayEventListener> mListeners = new HashSet<>();

    @Override
    public void announceDisplayEvent(int type, String parameter) {
        synchronized (mLock) {
            // Iterating a copy lets a listener register or unregister from inside its callback
            // without breaking the loop, because the lock is reentrant. Callbacks run while mLock
            // is held.
            for (DisplayEventListener displayEventListener : new HashSet<>(mListeners)) {
                displayEventListener.onNewDisplayEvent(type, parameter);
            }
        }
    }

    @Override
    public void registerDisplayEventListener(DisplayEventListener listener) {
        synchronized (mLock) {
            mListeners.add(listener);
        }
    }

    @Override
    public void unregisterDisplayEventListener(DisplayEventListener listener) {
        synchronized (mLock) {
            mListeners.remove(listener);
        }
    }
}
