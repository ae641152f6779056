package com.velnenor.assistant.rule.condition.interpreter.time;

import java.util.Calendar;

/**
 * Matches "DayOfMonth" condition items: one of the values is the day of the month, 1 to 31.
 */
public class DayOfMonthInterpreter extends CalendarFieldInterpreter {

    private DayOfMonthInterpreter(int value) {
        super("DayOfMonth", value);
    }

    /**
     * Interprets items against the given instant in epoch milliseconds.
     */
    public static DayOfMonthInterpreter of(long timeInMillis) {
        return new DayOfMonthInterpreter(calendarOf(timeInMillis).get(Calendar.DAY_OF_MONTH));
    }
}
