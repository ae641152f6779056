package com.velnenor.assistant.rule.condition.interpreter.time;

import java.util.Calendar;

/**
 * Matches "RemainingDaysOfMonth" condition items: one of the values is the number of days left in
 * the month after today, 0 on the last day.
 */
public class RemainingDaysOfMonthInterpreter extends CalendarFieldInterpreter {

    private RemainingDaysOfMonthInterpreter(int value) {
        super("RemainingDaysOfMonth", value);
    }

    /**
     * Interprets items against the given instant in epoch milliseconds.
     */
    public static RemainingDaysOfMonthInterpreter of(long timeInMillis) {
        return new RemainingDaysOfMonthInterpreter(remainingDays(calendarOf(timeInMillis)));
    }

    private static int remainingDays(Calendar calendar) {
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH);
    }
}
