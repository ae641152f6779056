/*
 * Wraps a Firebase value listener so subclasses handle data, permission-denied cancellations and
 * other cancellations, while a caller may block until the first event. Subclasses store what they
 * read via setValue inside onData, and awaitValue waits on the latch and then returns the stored
 * value. That value stays at the constructor's initial value if no handler replaces it, including
 * after a cancellation.
 */
package com.velnenor.anytimetalk.core;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

abstract class BlockingValueListener<T> implements ValueEventListener {

    /**
     * One-shot latch, or null when not awaitable; only the first event releases a waiter, and
     * later events just run the handlers again.
     */
    private final CountDownLatch mLatch;
    /**
     * Volatile so a value set on the callback thread is visible to the thread returning from
     * awaitValue.
     */
    private volatile T value;

    /**
     * Constructor of the instance.
     *
     * @param awaitable Make the instance awaitable or not
     * @param value Optional initial value
     */
    BlockingValueListener(boolean awaitable, T value) {
        mLatch = awaitable ? new CountDownLatch(1) : null;
        this.value = value;
    }

    @Override
    public final void onDataChange(DataSnapshot dataSnapshot) {
        onData(dataSnapshot);
        if (mLatch != null) {
            mLatch.countDown();
        }
    }

    /**
     * Waits for {@link #onDataChange(DataSnapshot)} to be fired.
     *
     * @see CountDownLatch#await(long, TimeUnit)
     */
    boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        if (mLatch == null) {
            // Without a latch there is nothing to wait for, so awaitValue returns the current
            // value immediately.
            return true;
        } else {
            return mLatch.await(timeout, unit);
        }
    }

    @Override
    public final void onCancelled(DatabaseError error) {
        // Cancellation also releases the latch, so awaitValue returns normally instead of timing
        // out; the result is whatever the error handlers left in value.
        if (error.getCode() == DatabaseError.PERMISSION_DENIED) {
            onPermissionDenied(error);
        } else {
            onError(error);
        }
        if (mLatch != null) {
            mLatch.countDown();
        }
    }

    protected abstract void onError(DatabaseError error);

    protected abstract void onPermissionDenied(DatabaseError error);

    T getValue() {
        return value;
    }

    protected abstract void onData(DataSnapshot data);

    T awaitValue(long timeout, TimeUnit unit)
            throws InterruptedException, TimeoutException {
        if (!await(timeout, unit)) {
            throw new TimeoutException();
        } else {
            return getValue();
        }
    }

    protected void setValue(T value) {
        this.value = value;
    }
}
