/*
 * Ties a scheduler and a receiver together for one daily alarm. Construction registers the
 * receiver right away, so callbacks added with registerCallback hear both the DAILY_JOB alarm and
 * the system time, timezone and date changes. startRepeatingByTime arms an alarm that repeats once
 * a day at the given time, and stop cancels it while the receiver stays registered.
 */
package com.velnenor.hostapp.xea20.dailyjob;

import android.app.AlarmManager;
import android.content.Context;

import com.velnenor.hdl.core.utils.HostAppLog;

public class DailyJobController {
    public static final String FEATURE_NAME = "hostapp_feature_daily_job";

    private static final Class CLASS_TAG = DailyJobController.class;

    private DailyJobReceiver mDailyJobReceiver;
    private DailyJobScheduler mDailyJobScheduler;

    public DailyJobController(final Context context) {
        mDailyJobScheduler = new DailyJobScheduler(context);
        mDailyJobReceiver = new DailyJobReceiver(context);
        mDailyJobReceiver.register();
    }

    public void registerCallback(final DailyJobReceiverCallback callback) {
        mDailyJobReceiver.registerCallback(callback);
    }

    public void startRepeatingByTime(int hourOfDay, int minute, int second) {
        mDailyJobScheduler.setRepeatingByTime(hourOfDay, minute, second, AlarmManager.INTERVAL_DAY, ActionIntent.DAILY_JOB);
    }

    public void stop() {
        HostAppLog.d(CLASS_TAG, "stop");
        mDailyJobScheduler.cancel(ActionIntent.DAILY_JOB);
    }

    public void unregisterCallback(final DailyJobReceiverCallback callback) {
        mDailyJobReceiver.unregisterCallback(callback);
    }
}
