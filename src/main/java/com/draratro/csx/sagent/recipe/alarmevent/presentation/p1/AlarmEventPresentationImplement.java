/*
 * Mutable concrete AlarmEventPresentation in which each abstract getter returns a private field
 * that a matching public setter fills, with no validation or copying. A caller builds an instance,
 * calls the setters it needs in any order, then passes it on as the abstract type. If a setter was
 * never called, its getter returns null for object fields and false for boolean flags.
 */
package com.draratro.csx.sagent.recipe.alarmevent.presentation.p1;

import com.draratro.csx.sagent.recipe.common.api.schedule.ScheduleItemCommon;
import com.draratro.csx.sagent.recipe.common.api.weather.WeatherReportItem;
import com.draratro.csx.sagent.recipe.common.api.weather.WeatherTemperatureUnit;

import java.util.Calendar;
import java.util.List;

public final class AlarmEventPresentationImplement extends AlarmEventPresentation {
    private AlarmEventPresentationCommandType mAlarmEventPresentationCommandType;
    /**
     * The explicit null initialisers here and on the list, weather and unit fields only repeat
     * Java's default; the other object fields are also null until set.
     */
    private Calendar                          mCurrentTimeCalendar     = null;
    private boolean                           mDenySchedule;
    private boolean                           mEnabledSchedule;
    private boolean                           mEnabledWeather;
    private String                            mEventId;
    /**
     * The list reference is stored as given, so later changes the caller makes to that list show
     * through getScheduleItemList.
     */
    private List<ScheduleItemCommon>          mScheduleItemList        = null;

    private WeatherReportItem                 mWeatherReportItem       = null;
    private WeatherTemperatureUnit            mWeatherTemperatureUnit  = null;

    @Override
    public AlarmEventPresentationCommandType getAlarmEventPresentationCommandType() {
        return mAlarmEventPresentationCommandType;
    }

    @Override
    public Calendar getCurrentTimeCalendar() {
        return mCurrentTimeCalendar;
    }

    @Override
    public String getEventId() {
        return mEventId;
    }

    @Override
    public List<ScheduleItemCommon> getScheduleItemList() {
        // Returns null, not an empty list, when setScheduleItemList was never called.
        return mScheduleItemList;
    }

    @Override
    public WeatherReportItem getWeatherReportItem() {
        return mWeatherReportItem;
    }

    @Override
    public WeatherTemperatureUnit getWeatherTemperatureUnit() {
        return mWeatherTemperatureUnit;
    }

    @Override
    public boolean isDenySchedule() {
        // Stays false until setDenySchedule(true) is called, so an unset presentation does not
        // deny schedule fetching.
        return mDenySchedule;
    }

    @Override
    public boolean isEnabledSchedule() {
        return mEnabledSchedule;
    }

    @Override
    public boolean isEnabledWeather() {
        return mEnabledWeather;
    }

    public void setAlarmEventPresentationCommandType(
            AlarmEventPresentationCommandType alarmEventPresentationCommandType) {
        mAlarmEventPresentationCommandType = alarmEventPresentationCommandType;
    }

    /**
     * Stores the Calendar object itself, so mutating it afterwards changes what
     * getCurrentTimeCalendar returns.
     */
    public void setCurrentTimeCalendar(Calendar currentTimeCalendar) {
        mCurrentTimeCalendar = currentTimeCalendar;
    }

    public void setDenySchedule(boolean denySchedule) {
        mDenySchedule = denySchedule;
    }

    public void setEnabledSchedule(boolean enabledSchedule) {
        mEnabledSchedule = enabledSchedule;
    }

    public void setEnabledWeather(boolean enabledWeather) {
        mEnabledWeather = enabledWeather;
    }

    public void setEventId(String eventId) {
        mEventId = eventId;
    }

    public void setScheduleItemList(List<ScheduleItemCommon> scheduleItemList) {
        mScheduleItemList = scheduleItemList;
    }

    public void setWeatherReportItem(WeatherReportItem weatherReportItem) {
        mWeatherReportItem = weatherReportItem;
    }

    public void setWeatherTemperatureUnit(WeatherTemperatureUnit weatherTemperatureUnit) {
        mWeatherTemperatureUnit = weatherTemperatureUnit;
    }

}
