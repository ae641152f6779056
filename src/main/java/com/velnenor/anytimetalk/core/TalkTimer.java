/*
 * Measures one elapsed interval in milliseconds on the monotonic elapsedRealtime clock; start
 * records the beginning and stop stores now minus start.
 */
package com.velnenor.anytimetalk.core;

import android.os.SystemClock;

public class TalkTimer {
    private long mStartTime;
    private long completeTime;

    private long now() {
        return SystemClock.elapsedRealtime();
    }

    public void start() {
        mStartTime = now();
    }

    public void clearStartTime() {
        mStartTime = 0;
    }

    public long getCompleteTime() {
        return completeTime;
    }

    public void stop() {
        // A zero start, before start() or after clearStartTime, leaves the previous completeTime
        // unchanged.
        if (mStartTime > 0) {
            completeTime = now() - mStartTime;
        }
    }

    public void clearCompleteTime() {
        completeTime = 0;
    }


    @Override
    public String toString() {
        return "TimeMeasurer{" +
                "StartTime=" + mStartTime +
                ", CompleteTime=" + completeTime +
                "ms}";
    }
}
