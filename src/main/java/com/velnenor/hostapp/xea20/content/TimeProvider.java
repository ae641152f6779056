package com.velnenor.hostapp.xea20.content;

import java.util.Calendar;

/**
 * Interface to query about the current time and the preference for 24 hours or AM/PM display.
 */
public interface TimeProvider {

    /**
     * Returns the latest known time.
     *
     * @return Current time.
     */
    Calendar getCurrentTime();

    /**
     * Gets whether 24 hour clock or AM/PM is preferred.
     *
     * @return {@code true} if 24 hour clock is preferred, {@code false} if AM/PM is preferred.
     */
    boolean is24HourFormatPrefered();
}
