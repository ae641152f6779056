package com.velnenor.eg.xea20.module.datetime;

import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.eg.xea20.module.BaseModule;
import com.velnenor.eg.xea20.module.util.EgfwLog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Module for operating DateTime information.
 */
public class DateTimeModule extends BaseModule {
    private static final Class TAG = DateTimeModule.class;

    private enum FuncType {
        GetCurrentDateTime;
    }

    /**
     * The constant asset key for Year from events in this module.
     */
    private static final String KEY_YEAR = "Year";

    /**
     * The constant asset key for Month from events in this module.
     */
    private static final String KEY_MONTH = "Month";

    /**
     * The constant asset key for MonthValue from events in this module.
     */
    private static final String KEY_MONTH_VALUE = "MonthValue";

    /**
     * The constant asset key for Date from events in this module.
     */
    private static final String KEY_DATE = "Date";

    /**
     * The constant asset key for DayOfWeek from events in this module.
     */
    private static final String KEY_DAY_OF_WEEK = "DayOfWeek";

    /**
     * The constant asset key for DayOfWeekValue from events in this module.
     */
    private static final String KEY_DAY_OF_WEEK_VALUE = "DayOfWeekValue";

    /**
     * The constant asset key for Hour from events in this module.
     */
    private static final String KEY_HOUR = "Hour";

    /**
     * The constant asset key for Minute from events in this module.
     */
    private static final String KEY_MINUTE = "Minute";

    /**
     * The constant asset key for Second from events in this module.
     */
    private static final String KEY_SECOND = "Second";

    private static final String VALUE_UNKNOWN = "UNKNOWN";

    private enum MONTH{
        JANUARY,
        FEBRUARY,
        MARCH,
        APRIL,
        MAY,
        JUNE,
        JULY,
        AUGUST,
        SEPTEMBER,
        OCTOBER,
        NOVEMBER,
        DECEMBER,
    }

    private enum DAY_OF_WEEK {
        MONDAY,
        TUESDAY,
        WEDNESDAY,
        THURSDAY,
        FRIDAY,
        SATURDAY,
        SUNDAY,
    }

    @Override
    protected void initializeModule(ModuleContext context) {
        EgfwLog.d(TAG, "initialize");
    }

    @Override
    protected AbstractCancelableModule.FunctionResult prepareFunction(
            ExecutionContext executionContext, String functionName, Map<String, Object> asset) {
        EgfwLog.d(TAG,
                "Preparing func=" + functionName
        );
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected AbstractCancelableModule.FunctionResult executeFunction(
            ExecutionContext executionContext, String functionName, Map<String, Object> asset) {
        EgfwLog.d(TAG,
                "Executing func=" + functionName
                        + " action=" + executionContext.getActionName()
        );

        // valueOf throws IllegalArgumentException when the function name does not match a FuncType
        // constant exactly.
        final FuncType func = FuncType.valueOf(functionName);

        switch (func) {
            case GetCurrentDateTime:
                fireCurrentDateTime(executionContext);
                break;

            default:
                throw new IllegalArgumentException("Should not reach here.");
        }

        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected void terminateModule(ModuleContext context) {
        EgfwLog.d(TAG, "terminate");
    }

    /**
     * Holds the full event path that is fired for the current date and time.
     */
    private enum EventDateTime {
        Current("System.DateTimeModule.DateTime.Current"),
        ;
        private final String mFullPath;

        EventDateTime(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    /**
     * Reads the current local date and time once and fires it as the Current event. Every field in
     * the event is a String, and all fields come from the same Calendar snapshot, so they stay
     * consistent with each other.
     */
    private void fireCurrentDateTime(ExecutionContext executionContext) {
        final Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        String month = VALUE_UNKNOWN;
        final int monthIndex = calendar.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so 0 is JANUARY and 11 is DECEMBER. A lunar calendar can
        // report index 12, which has no entry here, so the month name stays UNKNOWN.
        if (monthIndex < MONTH.values().length) {
            month = MONTH.values()[monthIndex].name();
        }
        // The numeric month is one-based, so a monthIndex of 2 becomes MonthValue "03".
        final int monthValue = monthIndex + 1;

        // Shift Calendar's Sunday-first numbering to a Monday-first index
        final int dayOfWeekIndex = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % DAY_OF_WEEK.values().length;
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Adding 5 and taking the
        // result mod 7 maps Sunday to 6 and Monday to 0, so SUNDAY must stay last in DAY_OF_WEEK.
        final String dayOfWeek = DAY_OF_WEEK.values()[dayOfWeekIndex].name();
        // DayOfWeekValue is one-based from Monday, so Monday is "1" and Sunday is "7". Unlike the
        // other numeric fields, it is not zero-padded.
        final int dayOfWeekValue = dayOfWeekIndex + 1;

        final Map<String, Object> eventMap = new HashMap<>();
        // The year is padded to four digits, and the two-digit fields are padded to two, so a time
        // of 9:05:07 gives Hour "09", Minute "05" and Second "07".
        eventMap.put(KEY_YEAR, String.format("%04d", calendar.get(Calendar.YEAR)));
        eventMap.put(KEY_MONTH, month);
        eventMap.put(KEY_MONTH_VALUE, String.format("%02d", monthValue));
        eventMap.put(KEY_DATE, String.format("%02d", calendar.get(Calendar.DATE)));
        eventMap.put(KEY_DAY_OF_WEEK, dayOfWeek);
        eventMap.put(KEY_DAY_OF_WEEK_VALUE, Integer.toString(dayOfWeekValue));
        // HOUR_OF_DAY gives a 24-hour clock, from 0 to 23.
        eventMap.put(KEY_HOUR, String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)));
        eventMap.put(KEY_MINUTE, String.format("%02d", calendar.get(Calendar.MINUTE)));
        eventMap.put(KEY_SECOND, String.format("%02d", calendar.get(Calendar.SECOND)));

        // If firing the event fails, the error is only printed and the function still reports
        // COMPLETE.
        try {
            fireFunctionEvent(executionContext, EventDateTime.Current.getFullPath(), eventMap);
        } catch (ModuleException e) {
            e.printStackTrace();
        }
    }
}
