package com.velnenor.assistant.rule.condition.interpreter.time;

import java.util.Calendar;

/**
 * Matches "WeekOfMonth" condition items: one of the values is the week of the month, 1 for the
 * week holding the 1st.
 */
public class WeekOfMonthInterpreter extends CalendarFieldInterpreter {

    private WeekOfMonthInterpreter(int value) {
        super("WeekOfMonth", value);
    }

    /**
     * Interprets items against the given instant in epoch milliseconds.
     */
    public static WeekOfMonthInterpreter of(long timeInMillis) {
        return new WeekOfMonthInterpreter(calendarOf(timeInMillis).get(Calendar.WEEK_OF_MONTH));
    }
}
