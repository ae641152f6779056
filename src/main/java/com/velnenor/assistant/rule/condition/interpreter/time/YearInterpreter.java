package com.velnenor.assistant.rule.condition.interpreter.time;

import java.util.Calendar;

/**
 * Matches "Year" condition items: one of the values is the year, e.g. "2019".
 */
public class YearInterpreter extends CalendarFieldInterpreter {

    private YearInterpreter(int value) {
        super("Year", value);
    }

    /**
     * Interprets items against the given instant in epoch milliseconds.
     */
    public static YearInterpreter of(long timeInMillis) {
        return new YearInterpreter(calendarOf(timeInMillis).get(Calendar.YEAR));
    }
}
