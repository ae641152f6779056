package com.velnenor.assistant.rule.condition.interpreter.time;

import java.util.Calendar;

/**
 * Matches "Month" condition items: one of the values is the month, 1 for January to 12 for
 * December.
 */
public class MonthInterpreter extends CalendarFieldInterpreter {

    private MonthInterpreter(int value) {
        super("Month", value);
    }

    /**
     * Interprets items against the given instant in epoch milliseconds.
     */
    public static MonthInterpreter of(long timeInMillis) {
        return new MonthInterpreter(calendarOf(timeInMillis).get(Calendar.MONTH) + 1);
    }
}
