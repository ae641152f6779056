/*
 * Declares the read side of clock presentation data. This covers the current time as hour, minute
 * and second strings plus a Calendar, the alarm time, Calendar and message, the timer duration and
 * time, whether to launch the clock app, and an action type. The string constants hold the YES and
 * NO values for the launch flag and the names of the action types.
 */
package com.draratro.csx.sagent.recipe.clock.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

import java.util.Calendar;

public abstract class ClockPresentation extends BasePresentation {
    /**
     * 時計アプリ起動有無を表す定数
     */
    public static final String START_CLOCK_APP_YES = "YES";
    /**
     * ClockPresentationImplement writes these two values for the launch flag, and only YES reads
     * back as true.
     */
    public static final String START_CLOCK_APP_NO = "NO";
    /**
     * actiontype
     */
    public static final String ACTION_TYPE_DATE_TIME = "DATE_TIME_SET";
    public static final String ACTION_TYPE_ALARM_SET_TIME = "ALARM_SET";
    public static final String ACTION_TYPE_ALARM_CONFIRM = "ALARM_CONFIRM";
    public static final String ACTION_TYPE_TIMER = "TIMER_SET";
    public static final String ACTION_TYPE_TIMER_CONFIRM = "TIMER_CONFIRM";

    /**
     * 現在の時刻
     */
    public abstract String getHour();
    public abstract String getMinute();
    public abstract String getSecond();
    public abstract Calendar getDateTimeCalendar();

    /**
     * アラーム時刻
     */
    public abstract String getAlarmTime();
    public abstract Calendar getAlarmCalendar();
    public abstract String getMessage();

    /**
     * タイマ時刻
     */
    public abstract String getDurationSecond();
    public abstract String getTimerTime();

    public abstract String getStartClockApp();
    public abstract boolean getStartClockAppBoolean();
    public abstract String getActionType();

}
