/*
 * Mutable holder for a clock reply, filled through setters and read back through the
 * ClockPresentation getters. Values pass through unchanged with no validation. Only the start-app
 * flag is converted: it is stored as the text YES or NO and read back as a boolean.
 */
package com.draratro.csx.sagent.recipe.clock.presentation.p2;

import com.draratro.csx.sagent.common.util.common.StringUtils;

import java.util.Calendar;

public final class ClockPresentationImplement extends ClockPresentation {

    private String mHour;
    private String mMinute;
    private String mSecond;

    private String mStartApp;
    private Calendar mDateTimeCalendar;
    private Calendar mAlarmCalendar;
    private String mDurationSecond;
    private String mMessage;
    private String mActionType;
    private String mTimerIme;
    private String mAlarmTime;

    /**
     * Every field starts null, so each getter returns null until its setter has been called.
     */
    public ClockPresentationImplement() {
        // noop
    }

    @Override
    public String getHour() {
        return mHour;
    }

    @Override
    public String getMinute() {
        return mMinute;
    }

    @Override
    public String getSecond() {
        return mSecond;
    }

    @Override
    public String getStartClockApp() {
        return mStartApp;
    }

    /**
     * True only when the stored text passes the not-blank check and equals "YES" exactly, case
     * included; after setStartClockApp("yes") or setStartClockAppBoolean(false) it returns false.
     */
    @Override
    public boolean getStartClockAppBoolean() {
        String str = getStartClockApp();
        return (StringUtils.isNotBlank(str) && str.equals(START_CLOCK_APP_YES));
    }


    @Override
    public Calendar getDateTimeCalendar() {
        return mDateTimeCalendar;
    }

    @Override
    public Calendar getAlarmCalendar() {
        return mAlarmCalendar;
    }

    @Override
    public String getAlarmTime() {
        return mAlarmTime;
    }

    @Override
    public String getTimerTime() {
        return mTimerIme;
    }

    @Override
    public String getDurationSecond() {
        return mDurationSecond;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    @Override
    public String getActionType() {
        return mActionType;
    }

    /**
     * setAlarmType, setTimerType and setDateTimeType all write the same mActionType, so whichever
     * is called last decides what getActionType returns.
     */
    public void setAlarmType(String type) {
        mActionType = type;
    }
    public void setTimerType(String type) {
        mActionType = type;
    }
    public void setDateTimeType(String type) {
        mActionType = type;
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
    public void setStartClockApp(String startApp) {
        mStartApp = startApp;
    }
    /**
     * Stores YES for true and NO for false, so getStartClockAppBoolean afterwards returns the same
     * boolean.
     */
    public void setStartClockAppBoolean(boolean startApp) {
        setStartClockApp(startApp ? START_CLOCK_APP_YES : START_CLOCK_APP_NO);
    }

    /**
     * The Calendar reference itself is kept, so later changes the caller makes to it show up in
     * getDateTimeCalendar.
     */
    public void setDateTimeCalendar(Calendar cal) {
        mDateTimeCalendar = cal;
    }

    public void setAlarmCalendar(Calendar cal) {
        mAlarmCalendar = cal;
    }

    public void setAlarmTime(String alarmTime) {
        mAlarmTime = alarmTime;
    }

    public void setDurationSecond(String durationSecond) {
        mDurationSecond = durationSecond;
    }
    /**
     * Writes mTimerIme, the field that getTimerTime reads.
     */
    public void setTimerTime(String timerTime) {
        mTimerIme = timerTime;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
