/*
 * Wraps a time in epoch milliseconds and uses -1 to mean no time. The no-argument constructor
 * creates that invalid state.
 */
package com.draratro.csx.sagent.util.common;

import com.google.common.base.Preconditions;

/**
 * Provides a time as milliseconds from the epoch.
 */
public class CurrentTime extends ServiceInfo {

    private static final long INVALID_TIME = -1l;

    private final long mCurrentTimeMillis;

    public CurrentTime() {
        mCurrentTimeMillis = INVALID_TIME;
    }

    public CurrentTime(final long currentTimeMillis) {
        mCurrentTimeMillis = currentTimeMillis;
    }

    public long getCurrentTimeMillis() {
        // Throws IllegalStateException when no time is set, so callers must check isValid() first.
        // Note that new CurrentTime(-1) is also invalid.
        Preconditions.checkState(isValid(), "check isValid() before use getCurrentTimeMillis()");
        return mCurrentTimeMillis;
    }

    public boolean isValid() {
        return !(INVALID_TIME == mCurrentTimeMillis);
    }
}
