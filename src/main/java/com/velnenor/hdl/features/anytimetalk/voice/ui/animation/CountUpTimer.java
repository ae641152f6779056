/*
 * Repeating count-up timer driven by a Handler: the constructor binds it to the calling thread's
 * Looper, start() and resume() post a message, and each handled message computes elapsed time from
 * a base timestamp, passes it to onTick() and re-posts itself after the interval. pause() and
 * stop() remove the pending message, which ends the loop. Elapsed and base time are shared between
 * callers and the handler, and the handler and reset() update them while locked on the timer.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.animation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Count up Timer.
 */
public abstract class CountUpTimer {

    private static final Class<CountUpTimer> LOG_TAG = CountUpTimer.class;

    private static final int COUNT_UP_MSG = 1;

    private final long mInterval;

    /**
     * Elapsed time as of the last tick; it is not updated between ticks.
     */
    private long mElapsedTime;

    /**
     * Elapsed-realtime timestamp that elapsed time is measured from; start() and reset() set it,
     * and resume() shifts it.
     */
    private long mBaseTime;

    private final Handler mHandler;

    /**
     * constructor.
     *
     * @param interval  the update interval.
     */
    public CountUpTimer(long interval) {
        mInterval = interval;
        Looper looper = Looper.myLooper();
        // Threads without a Looper fall back to the main Looper, so ticks then run on the main
        // thread.
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        mHandler = new CountUpHandler(looper, this);
    }

    /**
     * Method to implement the update.
     *
     * @param elapsedTime   the elapsed time.
     */
    public abstract void onTick(long elapsedTime);

    /**
     * Pause the timer.
     */
    public void pause() {
        HostAppLog.d(LOG_TAG, "pause()");
        mHandler.removeMessages(COUNT_UP_MSG);
    }

    /**
     * Reset the timer.
     */
    public void reset() {
        synchronized (this) {
            HostAppLog.d(LOG_TAG, "reset()");
            mBaseTime = SystemClock.elapsedRealtime();
            mElapsedTime = 0;
        }
    }

    /**
     * Resume the timer.
     */
    public void resume() {
        HostAppLog.d(LOG_TAG, "resume()");
        // Moves the base back by the elapsed time so counting continues: with 3000 ms elapsed and
        // resume at clock 10000, the base becomes 7000 and the first tick reports 3000.
        mBaseTime = SystemClock.elapsedRealtime() - mElapsedTime;
        mHandler.sendMessage(mHandler.obtainMessage(COUNT_UP_MSG));
    }

    /**
     * Start the timer.
     */
    public void start() {
        HostAppLog.d(LOG_TAG, "start()");
        mElapsedTime = 0;
        mBaseTime = SystemClock.elapsedRealtime();
        mHandler.sendMessage(mHandler.obtainMessage(COUNT_UP_MSG));
    }

    /**
     * Stop the timer.
     */
    public void stop() {
        HostAppLog.d(LOG_TAG, "stop()");
        mHandler.removeMessages(COUNT_UP_MSG);
        // Zeroes elapsed time, so a later resume() counts from zero.
        reset();
    }

    private static class CountUpHandler extends Handler {

        private final CountUpTimer mTimer;

        private CountUpHandler(Looper looper, CountUpTimer timer) {
            super(looper);

            mTimer = timer;
        }

        @Override
        public void handleMessage(Message msg) {
            synchronized (mTimer) {
                HostAppLog.d(LOG_TAG, "handleMessage() : Message = {}", msg.what);
                // Elapsed time is read from the clock, not summed from intervals, so delays in
                // message delivery do not add up as drift.
                mTimer.mElapsedTime = SystemClock.elapsedRealtime() - mTimer.mBaseTime;
                mTimer.onTick(mTimer.mElapsedTime);
                // The next tick is scheduled only after onTick returns, so ticks are at least one
                // interval apart.
                sendMessageDelayed(obtainMessage(COUNT_UP_MSG), mTimer.mInterval);
            }
        }
    }
}
