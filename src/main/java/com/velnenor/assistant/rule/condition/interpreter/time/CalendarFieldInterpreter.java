package com.velnenor.assistant.rule.condition.interpreter.time;

import com.velnenor.core.rules.condition.Condition2;
import com.velnenor.core.rules.condition.ConditionInfo;

import java.util.Calendar;

/**
 * Base of the interpreters that test one calendar number of an instant, in the device's time
 * zone: a condition item of the interpreter's type matches when one of its values is that number.
 */
abstract class CalendarFieldInterpreter extends Condition2 {
    private final String mType;
    private final int mValue;

    CalendarFieldInterpreter(String type, int value) {
        mType = type;
        mValue = value;
    }

    static Calendar calendarOf(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    @Override
    public boolean matches(ConditionInfo info) {
        for (String value : info.getValues()) {
            if (Integer.parseInt(value.trim()) == mValue) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSupported(ConditionInfo info) {
        return mType.equals(info.getType()) && info.getValues().length > 0;
    }
}
