/*
 * Stores clock presentation values in plain fields behind the getters that ClockPresentation
 * declares, with a setter for each. The launch flag is kept as text and read back as a boolean.
 * The date-time, alarm and timer type setters all write the same action type field, so the last
 * one called wins.
 */
package com.draratro.csx.sagent.recipe.clock.presentation.p1;

import com.draratro.csx.sagent.common.util.common.StringUtils;

import java.util.Calendar;

public final class ClockPresentationImplement extends ClockPresentation {

    private String mHour;
    private String mMinute;
    private String mSecond;
    private Calendar mDateTimeCalendar;
    private String mAlarmTime;
    private Calendar mAlarmCalendar;
    private String mMessage;
    private String mDurationSecond;
    /**
     * Backs getTimerTime and setTimerTime.
     */
    private String mTimerIme;
    /**
     * setStartClockAppBoolean stores only YES or NO here, but setStartClockApp accepts any string.
     */
    private String mStartApp;
    private String mActionType;


    public String getHour() {
        return mHour;
    }

    public String getMinute() {
        return mMinute;
    }

    public String getSecond() {
        return mSecond;
    }

    public void setHour(String hour) {
        mHour = hour;
    }

    public void setMinute(String minute) {
        mMinute = minute;
    }

    public void setSecond(String second) {
        mSecond = second;
    }

    public Calendar getDateTimeCalendar() {
        return mDateTimeCalendar;
    }

    public void setDateTimeCalendar(Calendar dateTimeCalendar) {
        mDateTimeCalendar = dateTimeCalendar;
    }

    public String getAlarmTime() {
        return mAlarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        mAlarmTime = alarmTime;
    }

    public Calendar getAlarmCalendar() {
        return mAlarmCalendar;
    }

    public void setAlarmCalendar(Calendar alarmCalendar) {
        mAlarmCalendar = alarmCalendar;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getDurationSecond() {
        return mDurationSecond;
    }

    public void setDurationSecond(String durationSecond) {
        mDurationSecond = durationSecond;
    }

    public String getTimerTime() {
        return mTimerIme;
    }

    public void setTimerTime(String timerTime) {
        mTimerIme = timerTime;
    }

    public void setStartClockApp(String app) {
        mStartApp = app;
    }

    public String getStartClockApp() {
        return mStartApp;
    }

    public boolean getStartClockAppBoolean() {
        String isStartApp = getStartClockApp();
        // Only the exact text YES gives true. Values such as "yes" or NO give false, because
        // equals is case-sensitive.
        return StringUtils.isNotBlank(isStartApp) && isStartApp.equals(START_CLOCK_APP_YES);
    }

    public void setStartClockAppBoolean(boolean bool) {
        // The flag goes through setStartClockApp, so one field is the only store and the text and
        // boolean views always agree.
        setStartClockApp(bool ? START_CLOCK_APP_YES : START_CLOCK_APP_NO);
    }

    /**
     * setDateTimeType, setAlarmType and setTimerType all write mActionType. For example, calling
     * setAlarmType after setDateTimeType replaces the date-time type.
     */
    public void setDateTimeType(String type) {
        mActionType = type;
    }

    public void setAlarmType(String type) {
        mActionType = type;
    }

    public void setTimerType(String type) {
        mActionType = type;
    }

    public String getActionType(){
        return mActionType;
    }

}
