/*
 * Answers an alarm-event request by building one output object whose parts depend on flags in the
 * input. invoke checks the input type and hands off to invokeAlarmEventRequest, which fetches a
 * weather report and reads calendar events as the flags allow. The two protected factory methods
 * create the weather and calendar sources, so a subclass can replace them without touching the
 * request logic. Neither part shares state with the other, and either one can be left unset in the
 * output.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.alarmevent.r1;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.common.util.AppContextWrapper;
import com.draratro.csx.sagent.recipe.alarmevent.reverse_invoker.r1.AlarmEventReverseInvokerInput;
import com.draratro.csx.sagent.recipe.alarmevent.reverse_invoker.r1.AlarmEventReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.common.api.schedule.ScheduleItemCommon;
import com.draratro.csx.sagent.recipe.common.calendar.CalendarProvider;
import com.draratro.csx.sagent.recipe.common.weather.AccuWeatherReportCreator;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * {@link ReverseInvokerTarget} for alarm events.
 */
public class AlarmEventReverseInvokerTarget extends ReverseInvokerTarget {

    /**
     * The weather and schedule steps are independent, so with both flags off the returned output
     * has neither field set, and it is never null.
     */
    private AlarmEventReverseInvokerOutput invokeAlarmEventRequest(Context context, AlarmEventReverseInvokerInput input, Locale locale) {
        AlarmEventReverseInvokerOutput output = new AlarmEventReverseInvokerOutput();
        List<ScheduleItemCommon> items = new ArrayList<ScheduleItemCommon>();

        if (input.isEnabledWeather()) {
            AccuWeatherReportCreator creator = createWeatherHandler(context, locale);
            output.setWeatherItem(creator.fetchWeatherReport(
                    input.getWeatherLocationKey(),
                    input.getTemperatureUnit().toString()
            ));
        }

        // The deny flag wins over the enable flag: schedule reading runs only when enabled is true
        // and deny is false.
        if (input.isEnabledSchedule() && !input.isDenySchedule()) {
            CalendarProvider calendarProvider = createScheduleHandlerCommon(context);
            List<ScheduleItemCommon> scheduleItems = calendarProvider.getEvents(
                    input.getReadStartMillis(),
                    input.getReadEndMillis(),
                    input.getReadLimit());

            // The events are copied into a list created in this method, so the output holds that
            // list rather than the one the calendar provider returned.
            items.addAll(scheduleItems);

            output.setScheduleItems(items);
        }

        return output;
    }

    /**
     * Reads events through the context's content resolver, and a fresh provider is made on each
     * request.
     */
    protected CalendarProvider createScheduleHandlerCommon(Context context) {
        return new CalendarProvider(context.getContentResolver());
    }

    /**
     * Needs getHelper() to return a helper at this point, since its config is read here, unlike
     * the battery targets, which test the helper for null.
     */
    protected AccuWeatherReportCreator createWeatherHandler(Context context, Locale locale) {
        return new AccuWeatherReportCreator(
                new ConnectivityChecker(new AppContextWrapper(context)), getHelper().getConfig(), locale);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object invoke(Context context, Object input, Locale locale) {

        // Any other input type makes Guava throw IllegalArgumentException before any weather or
        // calendar work starts.
        Preconditions.checkArgument(input instanceof AlarmEventReverseInvokerInput);
        return invokeAlarmEventRequest(context, (AlarmEventReverseInvokerInput) input, locale);
    }
}
