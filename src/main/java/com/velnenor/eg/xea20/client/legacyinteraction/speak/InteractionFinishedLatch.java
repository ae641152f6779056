package com.velnenor.eg.xea20.client.legacyinteraction.speak;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Latch class to wait for Agent's interaction to finish.
 */
class InteractionFinishedLatch {

    /**
     * 300 seconds, the same limit ForegroundInteractionHandler uses.
     */
    private static final long TIMEOUT_SECOND = 300; // wait maximum 5min
    private final CountDownLatch mLatch = new CountDownLatch(1);
    /**
     * This is written by the waiting thread and read by setLatch() on another thread, with no lock
     * or volatile on the field.
     */
    private boolean mInterrupted;

    /**
     * Wait until {@link #releaseWaiting()} is called.
     *
     * @return true if the count reached zero and false if the waiting time elapsed before the
     *     count reached zero
     * @throws InterruptedException when thread is interrupted.
     */
    boolean await() throws InterruptedException {
        try {
            // The count starts at 1, so one releaseWaiting() call frees the waiter and any later
            // calls have no effect.
            return mLatch.await(TIMEOUT_SECOND, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // The latch is marked interrupted so that SpotEventListenerImpl.setLatch() accepts a
            // new latch while this one is still registered.
            mInterrupted = true;
            throw e;
        }
    }

    boolean isInterrupted() {
        return mInterrupted;
    }

    void releaseWaiting() {
        mLatch.countDown();
    }
}
