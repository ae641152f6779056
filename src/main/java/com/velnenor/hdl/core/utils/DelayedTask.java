/*
 * Wraps a Runnable with an absolute deadline on the System.nanoTime clock and implements Delayed,
 * so tasks can be ordered by deadline and asked how long remains.
 */
package com.velnenor.hdl.core.utils;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

class DelayedTask implements Delayed {
    private final long mTime;
    private final Runnable mRunnable;

    DelayedTask(Runnable runnable, long time) {
        if (runnable == null) {
            throw new IllegalArgumentException("Runnable may not be null");
        }

        if (time < 0) {
            throw new IllegalArgumentException("time has to be a positive value");
        }

        mRunnable = runnable;
        // The deadline is fixed at construction: a time of 500 gives nanoTime() + 500,000,000. A
        // time of 0 is allowed and is due immediately.
        mTime = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(time);
    }

    @Override
    public int compareTo(Delayed delayed) {
        // The cast below only accepts DelayedTask; any other Delayed throws ClassCastException.
        // Different runnables with equal deadlines compare as 0.
        if (this.equals(delayed)) {
            return 0;
        } else if (mTime < ((DelayedTask)delayed).mTime) {
            return -1;
        } else if (mTime > ((DelayedTask)delayed).mTime) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DelayedTask)) {
            return false;
        } else {
            DelayedTask other = (DelayedTask) o;

            //Only concerned about the runnable and the time being the same
            return other.mRunnable.equals(mRunnable) && other.mTime == mTime;
        }
    }

    @Override
    public int hashCode() {
        return 31 * mRunnable.hashCode() + (int) (mTime ^ (mTime >>> 32));
    }

    @Override
    public long getDelay(TimeUnit unit) {
        // Becomes zero or negative once the deadline has passed.
        return unit.convert(mTime - System.nanoTime(), TimeUnit.NANOSECONDS);
    }

    Runnable getRunnable() {
        return mRunnable;
    }
}
