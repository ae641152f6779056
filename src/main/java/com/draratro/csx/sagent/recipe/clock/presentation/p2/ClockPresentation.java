package com.draratro.csx.sagent.recipe.clock.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

import java.util.Calendar;

/**
 * Clock presentation
 * Time Hour/Minute/Second : String
 * Start Clock App         : YES/NO
 * Date(time)              : Calendar
 * Set Alarm               : Calendar
 * Set Timer               : duration (sec)
 * Action Type             : alarm/timer/date action or confirm
 * Message                 : String
 */
public abstract class ClockPresentation extends BasePresentation {
    /**
     * Time parts are kept as strings, so callers parse or format them themselves; any of them may
     * be null when unset.
     */
    public abstract String getHour();
    public abstract String getMinute();
    public abstract String getSecond();
    public abstract String getStartClockApp();
    /**
     * Boolean view of getStartClockApp, true only for the exact "YES" value.
     */
    public abstract boolean getStartClockAppBoolean();
    public abstract Calendar getDateTimeCalendar();
    public abstract Calendar getAlarmCalendar();
    public abstract String getAlarmTime();
    public abstract String getTimerTime();
    public abstract String getDurationSecond();
    public abstract String getMessage();
    /**
     * Holds one of the ACTION_TYPE_ constants below, or null when no action was set.
     */
    public abstract String getActionType();

    /** No   Start Clock App. */
    public static final String START_CLOCK_APP_NO = "NO";
    /** Yes  Start Clock App. */
    public static final String START_CLOCK_APP_YES = "YES";

    /**
     * Set Alarm Action.
     */
    public static final String ACTION_TYPE_ALARM_SET_TIME  = "ALARM_SET";
    /**
     * Set Alarm Confirm.
     */
    public static final String ACTION_TYPE_ALARM_CONFIRM = "ALARM_CONFIRM";
    /**
     * Set Timer Action.
     */
    public static final String ACTION_TYPE_TIMER = "TIMER_SET";
    /**
     * Set Timer Confirm.
     */
    public static final String ACTION_TYPE_TIMER_CONFIRM = "TIMER_CONFIRM";
    /**
     * Set Date(Time) Action.
     */
    public static final String ACTION_TYPE_DATE_TIME = "DATE_TIME_SET";
}
