/*
 * Publishes periodic time events: initializeModule looks up the timer service, sets a 15-minute
 * interval, starts its receiver and registers a listener, and terminateModule unregisters the
 * listener and stops the receiver. Each alarm callback builds a map of string-valued date and time
 * fields and fires it as an unsolicited PeriodicalAlert event. The module implements no functions,
 * so prepareFunction and executeFunction only log and report completion.
 */
package com.velnenor.eg.xea20.module.timer;

import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.spi.platform.PlatformException;
import com.velnenor.eg.xea20.module.BaseModule;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.timer.TimerService;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Timer module. Controls operation for timer events and functions.
 */
public class TimerModule extends BaseModule {

    private static final Class CLASS_TAG = TimerModule.class;

    private static final String KEY_YEAR = "Year";

    private static final String KEY_MONTH = "Month";

    private static final String KEY_DATE = "Date";

    private static final String KEY_HOUR = "Hour";

    private static final String KEY_MINUTE = "Minute";

    /**
     * This holds epoch milliseconds for the no-argument alarm and 0 when the alarm supplies an
     * hour and minute.
     */
    private static final String KEY_CURRENT_TIME_MILLIS = "CurrentTimeMillis";

    /**
     * Uses Calendar numbering, from Sunday = 1 through Saturday = 7.
     */
    private static final String KEY_DAY_OF_WEEK = "DayOfWeek";

    /**
     * Passed to setIntervalMinutes before the receiver is started.
     */
    private static final int INTERVAL_MINUTES = 15;

    private TimerService mTimerService;

    private enum EventTime {

        /**
         * The only event this module fires; getFullPath supplies its path to fireNonFunctionEvent.
         */
        PeriodicalAlert("System.TimerModule.Time.PeriodicalAlert");

        private final String mFullPath;

        private EventTime(final String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    @Override
    protected AbstractCancelableModule.FunctionResult prepareFunction(final ExecutionContext context,
                                             final String functionName,
                                             final Map<String, Object> parameters) {
        EgfwLog.i(CLASS_TAG, "prepareFunction(functionName=%s) called", functionName);

        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected AbstractCancelableModule.FunctionResult executeFunction(final ExecutionContext context,
                                             final String functionName,
                                             final Map<String, Object> rawParameters) {
        // The parameters are ignored; no function is handled, so every request completes without
        // any action.
        EgfwLog.i(CLASS_TAG, "executeFunction(functionName=%s) called", functionName);

        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected void initializeModule(final ModuleContext moduleContext) throws ModuleException {
        EgfwLog.i(CLASS_TAG, "initializeModule called");
        try {
            mTimerService = moduleContext.getPlatform().findService(TimerService.class);
        } catch (PlatformException exception) {
            throw new ModuleException(exception);
        }

        // The interval is set and the receiver started before the listener is registered;
        // terminateModule undoes the last two steps in reverse order.
        mTimerService.setIntervalMinutes(INTERVAL_MINUTES);
        mTimerService.startReceiver();
        mTimerService.registerTimerListener(mTimerListener);
    }

    @Override
    protected void terminateModule(final ModuleContext moduleContext) {
        EgfwLog.i(CLASS_TAG, "terminateModule called");
        mTimerService.unregisterTimerListener(mTimerListener);
        mTimerService.stopReceiver();
    }

    /**
     * A final field, so registration and unregistration use one instance; both onAlarm overloads
     * end in the same PeriodicalAlert event.
     */
    private final TimerService.TimerListener mTimerListener =
            new TimerService.TimerListener() {
        @Override
        public void onAlarm() {
            EgfwLog.i(CLASS_TAG, "onAlarm called");
            fireTimerEvent();
        }

        @Override
        public void onAlarm(int hour, int minute) {
            EgfwLog.i(CLASS_TAG, "onAlarm(hour, minute) called");
            fireTimerEvent(hour, minute);
        }
    };

    private void fireTimerEvent() {
        EgfwLog.i(CLASS_TAG, "fireTimerEvent is called");
        // The calendar fields and the millis come from the same instant, so CurrentTimeMillis
        // agrees with the other fields.
        final Calendar calendar = Calendar.getInstance();
        final Map<String, Object> parameters =
                getTimeParameters(calendar, calendar.getTimeInMillis());
        fireNonFunctionEvent(EventTime.PeriodicalAlert.getFullPath(), parameters);
    }

    private void fireTimerEvent(int hour, int minute) {
        EgfwLog.i(CLASS_TAG, "fireTimerEvent(hour:%d, minute:%d)", hour, minute);
        final Calendar calendar = Calendar.getInstance();
        // The date and seconds come from now, while the hour and minute are replaced; for example,
        // hour 9 and minute 30 give Hour "9", Minute "30" and CurrentTimeMillis "0".
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        final Map<String, Object> parameters = getTimeParameters(calendar, 0);
        fireNonFunctionEvent(EventTime.PeriodicalAlert.getFullPath(), parameters);
    }

    private Map<String, Object> getTimeParameters(final Calendar calendar,
                                                  long currentTimeMillis) {
        // Every value is stored as a String, including the millis.
        final Map<String, Object> parameters = new HashMap<String, Object>();

        parameters.put(KEY_YEAR, String.valueOf(calendar.get(Calendar.YEAR)));
        // Calendar.MONTH is zero-based, so March (2) is sent as "3".
        parameters.put(KEY_MONTH, String.valueOf(calendar.get(Calendar.MONTH) + 1));
        parameters.put(KEY_DATE, String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        // HOUR_OF_DAY runs from 0 to 23, so 3 p.m. is sent as "15".
        parameters.put(KEY_HOUR, String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
        parameters.put(KEY_MINUTE, String.valueOf(calendar.get(Calendar.MINUTE)));
        parameters.put(KEY_CURRENT_TIME_MILLIS, String.valueOf(currentTimeMillis));
        parameters.put(KEY_DAY_OF_WEEK, String.valueOf(calendar.get(Calendar.DAY_OF_WEEK)));

        return parameters;
    }
}
