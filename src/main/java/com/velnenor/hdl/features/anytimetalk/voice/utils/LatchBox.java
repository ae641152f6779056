/*
 * A holder that takes one value. The first put stores it and releases a latch with a count of one,
 * get blocks until then, and every later put returns false.
 */
package com.velnenor.hdl.features.anytimetalk.voice.utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Simple wrapper for accessing a variable in a thread safe manner.
 */
public class LatchBox<T> {

    private final CountDownLatch mLatch = new CountDownLatch(1);

    private final AtomicReference<T> mReference = new AtomicReference<T>();

    /**
     * Waits with no limit and returns whatever the first put stored, null included.
     */
    public T get() throws InterruptedException {
        mLatch.await();
        return mReference.get();
    }

    /**
     * Throws TimeoutException, rather than returning null, if no put arrives within the timeout.
     */
    public T get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        if (mLatch.await(timeout, unit)) {
            return mReference.get();
        } else {
            throw new TimeoutException("Timed out");
        }
    }

    public boolean put(T value) {
        if (mLatch.getCount() == 1) {
            mReference.set(value);
            mLatch.countDown();
            return true;
        }

        return false;
    }

}
