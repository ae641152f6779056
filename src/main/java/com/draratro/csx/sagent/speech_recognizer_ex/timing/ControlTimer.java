package com.draratro.csx.sagent.speech_recognizer_ex.timing;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class that implements Control Timer.
 */
public final class ControlTimer {

    private ControlTimer() {
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(ControlTimer.class.getSimpleName());

    /**
     * Set by notifyControlBegun and read by getDurationUntilControlEnd. It stays 0 until the first
     * notification, so the remaining duration before that is a large negative number.
     */
    private static long lastControlBeginTime;

    /**
     * Record a time stamp when a recognition starts.
     */
    public static void notifyControlBegun() {
        lastControlBeginTime = System.currentTimeMillis();
        LOGGER.debug("notifyControlBegun()");
    }

    /**
     * Get a duration [in msec] until the control timer ends.
     *
     * @return a remaining time [in msec] for a control timer.
     */
    public static long getDurationUntilControlEnd() {
        long duration = System.currentTimeMillis();
        // The window is 600 ms from the last begin. For example, begin at 10000 and now 10250
        // gives 350; a negative result means the window has already passed.
        duration = lastControlBeginTime + 600 - duration;
        LOGGER.debug("getDurationUntilControlEnd() return {}", duration);
        return duration;
    }
}
