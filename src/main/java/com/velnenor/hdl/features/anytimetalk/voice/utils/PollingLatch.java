/*
 * Blocks a waiting thread until the subclass's check() returns true. check() runs on a Handler's
 * Looper, not on the waiting thread. await posts a first poll. Each poll either releases the latch
 * or reposts itself after the polling rate. When await ends, the handler is invalidated and its
 * queued polls are removed.
 */
package com.velnenor.hdl.features.anytimetalk.voice.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Enhances the CountDownLatch with an extra Handler that polls check() on the handler's
 * Looper so awaiting the latch does not require an active waiting on the calling thread.
 */
public abstract class PollingLatch {

    /**
     * A count of one means a single successful check() releases every thread waiting in await.
     */
    private final CountDownLatch mLatch = new CountDownLatch(1);
    private final PollHandler mHandler;
    private long mPollingRateMs;

    /**
     * Polls on the calling thread's Looper. That thread must keep its loop running and must not be
     * the thread that calls await, or no poll ever runs.
     */
    public PollingLatch() {
        this(Looper.myLooper());
    }

    public PollingLatch(long pollingRate) {
        this(Looper.myLooper(), pollingRate);
    }

    public PollingLatch(Looper looper) {
        // The default polling interval is 1000 ms.
        this(looper, 1000);
    }

    public PollingLatch(Looper looper, long pollingRate) {
        mHandler = new PollHandler(looper);
        setPollingRate(pollingRate, TimeUnit.MILLISECONDS);
    }

    /**
     * Single use: invalidation is never reset. After the first await ends, later awaits get no
     * polling and return only if the latch is already released or the timeout expires.
     */
    public void await() throws InterruptedException {
        mHandler.sendEmptyMessage(PollHandler.MSG_POLL);
        try {
            mLatch.await();
        } finally {
            // Once set, the flag stops any poll delivered later from calling check() or scheduling
            // another poll.
            mHandler.invalidate();
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        mHandler.sendEmptyMessage(PollHandler.MSG_POLL);
        try {
            // Returns false if the timeout passes before check() succeeds. Polling stops either
            // way.
            return mLatch.await(timeout, unit);
        } finally {
            mHandler.invalidate();
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    protected abstract boolean check();

    /**
     * The rate is stored in milliseconds and takes effect at the next reschedule. For example, 2
     * with TimeUnit.SECONDS becomes 2000.
     */
    public void setPollingRate(long pollingRate, TimeUnit unit) {
        mPollingRateMs = unit.toMillis(pollingRate);
    }

    private class PollHandler extends Handler {

        static final int MSG_POLL = 0;

        /**
         * Volatile because await sets it on the waiting thread while handleMessage reads it on the
         * looper thread.
         */
        private volatile boolean mIsInvalidated;

        PollHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_POLL:
                    if (!mIsInvalidated) {
                        if (check()) {
                            mLatch.countDown();
                        } else {
                            sendEmptyMessageDelayed(MSG_POLL, mPollingRateMs);
                        }
                    }
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }

        void invalidate() {
            mIsInvalidated = true;
        }
    }
}
