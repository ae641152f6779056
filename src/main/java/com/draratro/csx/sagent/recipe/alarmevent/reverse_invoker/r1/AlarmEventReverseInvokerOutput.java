/*
 * Transportable result of the alarm event reverse invoker. It holds the schedule items and the
 * weather report, both stored by reference and null until set.
 */
package com.draratro.csx.sagent.recipe.alarmevent.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.common.api.schedule.ScheduleItemCommon;
import com.draratro.csx.sagent.recipe.common.api.weather.WeatherReportItem;

import java.util.List;

public class AlarmEventReverseInvokerOutput implements Transportable {
    private List<ScheduleItemCommon> mScheduleItems;
    /**
     * Named mWeatherItem here, but it is the same WeatherReportItem type the presentation exposes
     * through getWeatherReportItem.
     */
    private WeatherReportItem        mWeatherItem;

    public List<ScheduleItemCommon> getScheduleItems() {
        return mScheduleItems;
    }

    public WeatherReportItem getWeatherItem() {
        return mWeatherItem;
    }

    public void setScheduleItems(List<ScheduleItemCommon> scheduleItems) {
        this.mScheduleItems = scheduleItems;
    }

    public void setWeatherItem(WeatherReportItem weatherItem) {
        this.mWeatherItem = weatherItem;
    }

}
