/*
 * Adapts a Firebase write-completion callback into three outcomes: success, permission denied, or
 * any other error. It can also let a thread block until the callback fires. Subclasses record an
 * outcome with setResult inside their handlers, and awaitResult waits on the latch and returns
 * that value, or throws TimeoutException when the wait runs out.
 */
package com.velnenor.anytimetalk.core;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

abstract class BlockingCompletionListener implements DatabaseReference.CompletionListener {

    /**
     * Null when the instance is not awaitable; otherwise a one-shot latch released by the first
     * onComplete.
     */
    private final CountDownLatch mLatch;
    /**
     * Volatile so a value set on the callback thread is seen by the waiting thread; stays false if
     * no handler sets it.
     */
    private volatile boolean result;

    /**
     * Constructor of the instance.
     *
     * @param awaitable Make the instance awaitable or not
     */
    BlockingCompletionListener(boolean awaitable) {
        mLatch = awaitable ? new CountDownLatch(1) : null;
    }

    @Override
    public final void onComplete(DatabaseError error, DatabaseReference ref) {
        if (error == null) {
            onSuccess(ref);
        } else if (error.getCode() == DatabaseError.PERMISSION_DENIED) {
            onPermissionDenied(error, ref);
        } else {
            onError(error, ref);
        }
        // Counting down only after the handler ran lets a woken waiter see any result set there.
        if (mLatch != null) {
            mLatch.countDown();
        }
    }

    protected abstract void onSuccess(DatabaseReference ref);

    /**
     * Waits for {@link #onComplete(DatabaseError, DatabaseReference)} to be fired.
     *
     * @see CountDownLatch#await(long, TimeUnit)
     * @see #setResult(boolean)
     */
    boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        // A non-awaitable listener never blocks and reports completion at once, so awaitResult
        // returns whatever result holds at that moment.
        if (mLatch == null) {
            return true;
        } else {
            return mLatch.await(timeout, unit);
        }
    }

    protected abstract void onPermissionDenied(DatabaseError error, DatabaseReference ref);

    protected abstract void onError(DatabaseError error, DatabaseReference ref);

    protected void setResult(boolean result) {
        this.result = result;
    }

    boolean getResult() {
        return result;
    }

    boolean awaitResult(long timeout, TimeUnit unit)
            throws InterruptedException, TimeoutException {
        if (!await(timeout, unit)) {
            throw new TimeoutException();
        } else {
            return getResult();
        }
    }
}
