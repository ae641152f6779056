/*
 * Abstract, read-only view of everything an alarm event presentation carries: the command type,
 * the current time, an event id, the schedule items, a weather report with its temperature unit,
 * and three schedule and weather permission flags. Concrete subclasses supply the values, and
 * consumers read them only through these getters.
 */
package com.draratro.csx.sagent.recipe.alarmevent.presentation.p1;

import com.draratro.csx.sagent.recipe.common.api.schedule.ScheduleItemCommon;
import com.draratro.csx.sagent.recipe.common.api.weather.WeatherReportItem;
import com.draratro.csx.sagent.recipe.common.api.weather.WeatherTemperatureUnit;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

import java.util.Calendar;
import java.util.List;

/**
 * Extends BasePresentation so it can be handled like the other recipe presentations. The
 * deny-schedule and enabled-schedule flags are independent getters, and neither one is derived
 * from the other here.
 */
public abstract class AlarmEventPresentation extends BasePresentation {
    /**
     * @return AlarmEventPresentationCommandType
     */
    public abstract AlarmEventPresentationCommandType getAlarmEventPresentationCommandType();

    /**
     * @return 現時間
     */
    public abstract Calendar getCurrentTimeCalendar();

    /**
     * @return イベントID
     */
    public abstract String getEventId();

    /**
     * @return スケジュールアイテムのリスト
     */
    public abstract List<ScheduleItemCommon> getScheduleItemList();

    /**
     * @return 天気情報
     */
    public abstract WeatherReportItem getWeatherReportItem();

    /**
     * @return 表示する気温の種別
     */
    public abstract WeatherTemperatureUnit getWeatherTemperatureUnit();

    /**
     * @return trueが返された場合にはスケジュールの取得を行わない
     */
    public abstract boolean isDenySchedule();

    /**
     * @return カレンダーアクセスが許可されていない場合にはfalse
     */
    public abstract boolean isEnabledSchedule();

    /**
     * @return 天気アクセスが許可されていない場合にはfalse
     */
    public abstract boolean isEnabledWeather();
}
