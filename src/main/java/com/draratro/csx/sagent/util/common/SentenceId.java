/*
 * Builds an identifier string once, in the constructor, from a calendar timestamp followed by a
 * serial id. toString returns that string.
 */
package com.draratro.csx.sagent.util.common;

import java.util.Calendar;
import java.util.Locale;

/**
 * SentenceId
 * 
 */
public final class SentenceId {

    private Calendar calendar;
    private String mSentenceId;
    private String mSerialId;


    /**
     * Constructor
     * 
     * @param calendar
     *            Calendar
     * @param serialId
     *            String
     */
    public SentenceId(final Calendar calendar, final String serialId) {
        this.calendar = calendar;
        this.mSerialId = serialId;

        // Make sentence-id from calendar
        final int year = this.calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to make the first month print as 01.
        final int month = this.calendar.get(Calendar.MONTH) + 1;
        final int day = this.calendar.get(Calendar.DAY_OF_MONTH);
        final int hour = this.calendar.get(Calendar.HOUR_OF_DAY);
        final int minutes = this.calendar.get(Calendar.MINUTE);
        final int seconds = this.calendar.get(Calendar.SECOND);
        // Every field is zero-padded to a fixed width: four digits for the year, two for the rest,
        // e.g. month 3 becomes 03. The result is 14 digits, a dot, then the serial id. Locale.US
        // keeps the digits ASCII.
        mSentenceId = String.format(Locale.US, "%04d%02d%02d%02d%02d%02d.%s", year, month, day,
                hour, minutes, seconds, mSerialId);
    }


    @Override
    public String toString() {
        return mSentenceId;
    }
}
