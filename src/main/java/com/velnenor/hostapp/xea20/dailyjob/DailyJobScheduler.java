package com.velnenor.hostapp.xea20.dailyjob;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.Calendar;
import java.util.TimeZone;

final class DailyJobScheduler {

    private static final Class CLASS_TAG = DailyJobScheduler.class;

    /**
     * Same request code for every action; intents differ only by action, which still keeps
     * PendingIntents apart.
     */
    private static final int REQUEST_ALARM = 1;

    private final AlarmManager mAlarmManager;
    private final Context mContext;

    public DailyJobScheduler(final Context context) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mContext = context;
    }

    private static PendingIntent getPendingIntent(final Context context, final String action) {
        final Intent intent = new Intent();
        intent.setAction(action);
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for this action, so rescheduling
        // replaces the old alarm.
        return PendingIntent.getBroadcast(context, REQUEST_ALARM, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Cancel the alarm for the corresponding intent action.
     *
     * @param actionIntent Intent action.
     */
    public void cancel(final ActionIntent actionIntent) {
        HostAppLog.d(CLASS_TAG, "cancel");

        PendingIntent pendingIntent = getPendingIntent(mContext, actionIntent.getAction());
        // Cancels the PendingIntent itself as well as the alarm, so a later getBroadcast creates a
        // fresh one.
        pendingIntent.cancel();
        mAlarmManager.cancel(pendingIntent);
    }

    /**
     * Set a repeating alarm.
     * @param triggerMs Wall clock time in milliseconds at which the alarm should first trigger.
     * @param intervalMs The millisecond interval for which the alarm should be repeated.
     * @param actionIntent Intent action.
     */
    public void setRepeating(final long triggerMs, final long intervalMs, final ActionIntent actionIntent) {
        HostAppLog.d(CLASS_TAG, "setRepeating: triggerAtMillis[%1$d ms] - intervalMillis[%2$d ms]",
                triggerMs, intervalMs);

        PendingIntent pi = getPendingIntent(mContext, actionIntent.getAction());
        // RTC_WAKEUP uses wall clock time and wakes the device to deliver.
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerMs, intervalMs, pi);
    }

    /**
     * Set a repeating alarm.
     * @param hour At what hour the alarm should trigger.
     * @param min At what minutes in the hour the alarm should trigger.
     * @param sec At what second in the minute the alarm should trigger.
     * @param intervalMs The millisecond interval for which the alarm should be repeated.
     * @param actionIntent Intent action.
     */
    public void setRepeatingByTime(final int hour, final int min, final int sec, long intervalMs, final ActionIntent actionIntent) {
        HostAppLog.d(CLASS_TAG,
                "setRepeatingByTime: [%1$d:%2$d'%3$d] - intervalMillis[%4$d ms]",
                hour,
                min,
                sec,
                intervalMs);

        // Both calendars use the device default time zone, so the hour is local time.
        TimeZone tzCurrent = TimeZone.getDefault();
        Calendar calIntervalAtMs = Calendar.getInstance();
        calIntervalAtMs.setTimeZone(tzCurrent);
        // Milliseconds keep their current value, so the trigger is up to a second after the
        // requested time.
        calIntervalAtMs.set(Calendar.HOUR_OF_DAY, hour);
        calIntervalAtMs.set(Calendar.MINUTE, min);
        calIntervalAtMs.set(Calendar.SECOND, sec);
        Calendar calCurrent = Calendar.getInstance();
        calCurrent.setTimeZone(tzCurrent);
        long triggerAtMs = calIntervalAtMs.getTimeInMillis();
        // A time already passed today moves to tomorrow, so the first trigger is never in the
        // past; e.g. 03:00 requested at 10:00 fires at 03:00 next day.
        if (triggerAtMs < calCurrent.getTimeInMillis()) {
            calIntervalAtMs.add(Calendar.DATE, 1);
            triggerAtMs = calIntervalAtMs.getTimeInMillis();
        }

        setRepeating(triggerAtMs, intervalMs, actionIntent);
    }
}
