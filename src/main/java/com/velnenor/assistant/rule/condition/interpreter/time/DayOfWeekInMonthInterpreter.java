package com.velnenor.assistant.rule.condition.interpreter.time;

import java.util.Calendar;

/**
 * Matches "DayOfWeekInMonth" condition items: one of the values is the ordinal of this weekday in
 * the month, e.g. 2 on the second Monday (days 8 to 14).
 */
public class DayOfWeekInMonthInterpreter extends CalendarFieldInterpreter {

    private DayOfWeekInMonthInterpreter(int value) {
        super("DayOfWeekInMonth", value);
    }

    /**
     * Interprets items against the given instant in epoch milliseconds.
     */
    public static DayOfWeekInMonthInterpreter of(long timeInMillis) {
        return new DayOfWeekInMonthInterpreter(calendarOf(timeInMillis).get(Calendar.DAY_OF_WEEK_IN_MONTH));
    }
}
