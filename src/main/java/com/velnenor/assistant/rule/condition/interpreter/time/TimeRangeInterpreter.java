package com.velnenor.assistant.rule.condition.interpreter.time;

import com.velnenor.core.rules.condition.Condition2;
import com.velnenor.core.rules.condition.ConditionInfo;

import java.util.Calendar;

/**
 * Matches "TimeRange" condition items, whose two values are the start (inclusive) and end
 * (exclusive) of a time of day as "HH:mm", e.g. ["06:00", "10:00"]. A start after the end spans
 * midnight, e.g. ["22:00", "05:00"].
 */
public class TimeRangeInterpreter extends Condition2 {
    private final int mMinuteOfDay;

    private TimeRangeInterpreter(int minuteOfDay) {
        mMinuteOfDay = minuteOfDay;
    }

    /**
     * Interprets items against the time of day of the given instant in epoch milliseconds.
     */
    public static TimeRangeInterpreter of(long timeInMillis) {
        Calendar calendar = CalendarFieldInterpreter.calendarOf(timeInMillis);
        return new TimeRangeInterpreter(
                calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));
    }

    private static int minuteOfDay(String value) {
        String[] parts = value.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    @Override
    public boolean matches(ConditionInfo info) {
        int start = minuteOfDay(info.getValues()[0]);
        int end = minuteOfDay(info.getValues()[1]);
        if (start <= end) {
            return start <= mMinuteOfDay && mMinuteOfDay < end;
        }
        return start <= mMinuteOfDay || mMinuteOfDay < end;
    }

    @Override
    public boolean isSupported(ConditionInfo info) {
        return "TimeRange".equals(info.getType()) && info.getValues().length == 2;
    }
}
