/*
 * Schedules a repeating wake-up alarm that fires on the next multiple of a configurable minute
 * interval and passes each firing on to registered listeners. startReceiver registers an inner
 * receiver for the alarm action and for clock and time-zone changes, then arms one exact alarm
 * through setAlarm. Each time that receiver runs while the service is started it arms the next
 * alarm, so the repetition is a chain of one-shot alarms. stopReceiver cancels the pending alarm
 * and unregisters the receiver. The started flag is shared by all these paths and decides whether
 * an interval change or a received broadcast reschedules.
 */
package com.velnenor.eg.xea20.client.service.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.timer.TimerService;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class TimerServiceImpl implements TimerService {

    private static final Class CLASS_TAG = TimerServiceImpl.class;

    private static final String ACTION_ALARM_RECEIVED = "com.velnenor.eg.xea20.action.ALARM_RECEIVED";

    /**
     * The request code and action are the same in every PendingIntent built here, so the one
     * passed to cancel matches the one that armed the alarm.
     */
    private static final int REQUEST_ALARM = 1;

    private static final int DEFAULT_INTERVAL_MINUTES = 60;

    private final AlarmManager mAlarmManager;

    private final Context mContext;

    private final BroadcastReceiver mAlarmReceiver = new AlarmReceiver();

    /**
     * Copy-on-write list: dispatch loops walk a snapshot, so listeners may register or unregister
     * during a callback; the same listener added twice is notified twice.
     */
    private final List<TimerListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Guards start and stop so the receiver is registered and unregistered at most once per
     * start/stop cycle.
     */
    private final AtomicBoolean mIsStarted = new AtomicBoolean(false);

    private int mIntervalMinutes = DEFAULT_INTERVAL_MINUTES;

    public TimerServiceImpl(final Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    private void cancelAlarm() {
        EgfwLog.i(CLASS_TAG, "cancelAlarm");
        mAlarmManager.cancel(createAlarmOperation());
    }

    private PendingIntent createAlarmOperation() {
        EgfwLog.i(CLASS_TAG, "createAlarmOperation");
        final Intent intent = new Intent();
        intent.setAction(ACTION_ALARM_RECEIVED);
        // With an equal intent and the same request code the system returns the same PendingIntent
        // token, so cancelAlarm and setAlarm refer to the same alarm.
        return PendingIntent.getBroadcast(mContext, REQUEST_ALARM, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private long getTargetTime() {
        EgfwLog.i(CLASS_TAG, "getTargetTime");
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        final long nowMills = calendar.getTimeInMillis();
        // The 60l literal makes the product a long, so the millisecond value is computed in 64-bit
        // arithmetic.
        final long intervalMills = mIntervalMinutes * 60l * 1000;
        // Rounds up to the next interval boundary counted from the epoch, never to now itself.
        // Example: 60 minutes gives 3,600,000 ms; at now = 10,000,000 the floor of the quotient is
        // 2, so the target is 3 × 3,600,000 = 10,800,000; at exactly 7,200,000 the floor is 2 and
        // the target is again 10,800,000, the following boundary.
        return (Math.round(Math.floor(nowMills / (double) intervalMills)) + 1) * intervalMills;
    }

    /**
     * Cancels first so only one alarm from this service stays pending, then arms an exact
     * RTC_WAKEUP alarm that wakes the device at the wall-clock time; on M and later
     * setExactAndAllowWhileIdle lets it fire in idle mode too.
     */
    private void setAlarm(final long triggerAtMillis) {
        EgfwLog.i(CLASS_TAG, "setAlarm(targetTime=%d)", triggerAtMillis);

        // Cancel configured alarms. To rebuild alarm scheduling.
        cancelAlarm();

        // Start alarm
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis,
                    createAlarmOperation());
        } else {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis,
                    createAlarmOperation());
        }
    }

    @Override
    public int getIntervalMinutes() {
        EgfwLog.i(CLASS_TAG, "getIntervalMinutes: intervalMinutes=%d", mIntervalMinutes);
        return mIntervalMinutes;
    }

    @Override
    public boolean isStarted() {
        EgfwLog.i(CLASS_TAG, "isStarted");
        return mIsStarted.get();
    }

    @Override
    public void registerTimerListener(final TimerListener listener) {
        EgfwLog.i(CLASS_TAG, "registerTimerListener");
        mListeners.add(listener);
    }

    @Override
    public void sendSpecificTime(final int intervalMinutes, final int argSec) {
        EgfwLog.i(CLASS_TAG, "sendSpecificTime is called");
        for (final TimerListener listener : mListeners) {
            listener.onAlarm(intervalMinutes, argSec);
        }
    }

    @Override
    public void setIntervalMinutes(final int intervalMinutes) {
        EgfwLog.i(CLASS_TAG, "setIntervalMinutes(intervalMinutes=%d)", intervalMinutes);
        // An equal value returns without rescheduling; otherwise, while started, the pending alarm
        // is replaced by one at the next boundary of the new interval.
        if (mIntervalMinutes == intervalMinutes) {
            return;
        }
        mIntervalMinutes = intervalMinutes;

        // If alarm is running, change alarm settings immediately.
        if (mIsStarted.get()) {
            setAlarm(getTargetTime());
        }
    }

    @Override
    public void startReceiver() {
        EgfwLog.i(CLASS_TAG, "startReceiver");

        // compareAndSet makes a second start a no-op that only logs.
        if (mIsStarted.compareAndSet(false, true)) {
            // register Alarm filter
            final IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_ALARM_RECEIVED);
            // Clock and time-zone broadcasts are received so the chain can be re-armed against the
            // changed wall clock.
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // On API 33 and later the receiver is registered with the not-exported flag.
                mContext.registerReceiver(mAlarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mAlarmReceiver, filter);
            }

            // Start alarm
            setAlarm(getTargetTime());
        } else {
            EgfwLog.i(CLASS_TAG, "startReceiver: receiver is already started");
        }
    }

    @Override
    public void stopReceiver() {
        EgfwLog.i(CLASS_TAG, "stopReceiver");
        // The alarm is cancelled before the receiver is unregistered; a stop without a prior start
        // only logs.
        if (mIsStarted.compareAndSet(true, false)) {
            // Cancel configured alarms.
            cancelAlarm();

            // unregister
            mContext.unregisterReceiver(mAlarmReceiver);
        } else {
            EgfwLog.i(CLASS_TAG, "stopReceiver: receiver is already stopped");
        }
    }

    @Override
    public void unregisterTimerListener(final TimerListener listener) {
        EgfwLog.i(CLASS_TAG, "unregisterTimerListener");
        mListeners.remove(listener);
    }

    private class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            EgfwLog.i(CLASS_TAG, "AlarmReceiver#onReceive called");
            // Only the service's own alarm reaches the listeners; time and time-zone broadcasts
            // fall through to rescheduling alone.
            if (intent.getAction().equals(ACTION_ALARM_RECEIVED)) {
                for (final TimerListener listener : mListeners) {
                    listener.onAlarm();
                }
            }

            // Reset alarm
            if (mIsStarted.get()) {
                // Re-arming after every broadcast keeps the one-shot chain going; the flag check
                // ends it once stopReceiver has cleared the flag.
                setAlarm(getTargetTime());
            }
        }
    }
}
