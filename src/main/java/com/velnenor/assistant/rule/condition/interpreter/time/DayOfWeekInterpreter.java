package com.velnenor.assistant.rule.condition.interpreter.time;

import java.util.Calendar;

/**
 * Matches "DayOfWeek" condition items: one of the values is the day of the week, 1 for Sunday to 7
 * for Saturday.
 */
public class DayOfWeekInterpreter extends CalendarFieldInterpreter {

    private DayOfWeekInterpreter(int value) {
        super("DayOfWeek", value);
    }

    /**
     * Interprets items against the given instant in epoch milliseconds.
     */
    public static DayOfWeekInterpreter of(long timeInMillis) {
        return new DayOfWeekInterpreter(calendarOf(timeInMillis).get(Calendar.DAY_OF_WEEK));
    }
}
