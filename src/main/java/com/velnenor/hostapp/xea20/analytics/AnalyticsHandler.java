/*
 * Runs analytics work for the host app on a caller-supplied Looper: messages start, stop and
 * trigger reports, while a broadcast receiver reacts to an hourly alarm and to system clock
 * changes. The daily report is due once per local day at or after 03:00, and two preferences, the
 * time of the latest report and a done flag, decide whether an hourly check sends it. The hourly
 * alarm starts AnalyticsTimerService, which rebroadcasts the expiry back to this receiver. An
 * ANALYTICS_HANDLER_EVENT_INIT message seeds the preferences and starts the alarm;
 * ANALYTICS_HANDLER_EVENT_FINISH cancels the alarm and unregisters the receiver.
 */
package com.velnenor.hostapp.xea20.analytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.analytics.gagtm.GaGtmController;
import com.velnenor.hostapp.xea20.remoteconfig.RemoteConfigUtil;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Handler for basic report and daily report.
 */
public class AnalyticsHandler extends Handler {

    private static final Class<AnalyticsHandler> LOG_TAG = AnalyticsHandler.class;

    /**
     * Repeat interval of the hourly alarm, 3,600,000 ms; the alarm is inexact, so actual
     * deliveries may drift from this spacing.
     */
    public static final long CHECK_INTERVAL = 3600 * 1000; // 1H

    /**
     * Parameter for daily report time.
     */
    public static final int DAILY_REPORT_TIME_HOUR = 3;
    public static final int DAILY_REPORT_TIME_MINUTE = 0;
    public static final int DAILY_REPORT_TIME_SECOND = 0;
    public static final int DAILY_REPORT_TIME_MILLI_SECOND = 0;

    /**
     * Values of Message.what read by handleMessage; INIT initializes GaGtmController, which the
     * report paths call, and starts the alarm, while FINISH drops queued messages, cancels the
     * alarm and unregisters the receiver.
     */
    public static final int ANALYTICS_HANDLER_EVENT_INIT = 1;
    public static final int ANALYTICS_HANDLER_EVENT_FINISH = 2;
    public static final int ANALYTICS_HANDLER_EVENT_DAILY_REPORT = 3;
    public static final int ANALYTICS_HANDLER_EVENT_BASIC_REPORT = 4;

    public Context mContext;
    private BroadcastReceiver mReceiver;

    /**
     * Constructor.
     *
     * @param context The context
     * @param looper  The Looper
     */
    public AnalyticsHandler(Context context, Looper looper) {
        super(looper);
        HostAppLog.d(LOG_TAG, "AnalyticsHandler");
        mContext = context;

        // Listens for the hourly expiry plus manual time, time-zone and date changes, any of which
        // can leave the stored report time ahead of the clock.
        IntentFilter intentFilter = new IntentFilter(AnalyticsTimerService.ACTION_HOURLY_TIMER_EXPIRE);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        // Registered with a null scheduler, so these callbacks run on the main thread rather than
        // this handler's Looper; report logic can therefore run on either thread.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                HostAppLog.d(LOG_TAG, "onReceive: " + action);
                if (AnalyticsTimerService.ACTION_HOURLY_TIMER_EXPIRE.equals(action)) {
                    onReceiveHourlyExpire();
                } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                    onUpdateTime();
                } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                    onUpdateTimeZone();
                } else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                    onUpdateTimeDate();
                }
            }
        };
        // Only broadcasts from senders holding PERMISSION_ANALYTICS are delivered;
        // AnalyticsTimerService sends its rebroadcast under that same permission.
        mContext.registerReceiver(mReceiver, intentFilter, AnalyticsTimerService.PERMISSION_ANALYTICS, null);
    }

    /**
     * Check substantialness of daily report latestDailyReportTime.
     */
    private boolean checkLatestDailyReportDate() {
        // Detects a clock moved backwards: if the stored latest report time is later than now,
        // both preferences are cleared and true is returned so callers restart the alarm. Example:
        // stored 10:00 today, clock set back to 08:00, so both are cleared; the stored time then
        // reads as 0, whose date never matches today, so the next hourly check clears the done
        // flag.
        HostAppLog.d(LOG_TAG, "checkLatestDailyReportDate");
        Calendar now = Calendar.getInstance();
        long nowMills = now.getTimeInMillis();
        long lastReportMills = getLatestDailyReportTime();
        if (nowMills < lastReportMills) {
            HostAppLog.d(LOG_TAG, "reset flag because latest daily report time is bigger than now");
            removeDailyReportDoneFlag();
            removeLatestDailyReportTime();
            return true;
        }
        return false;
    }

    /**
     * Check server notice data.
     *
     */
    private void checkServerNoticeData() {

        // resetShowFlags is called before the fetch starts; the fetch result is handled only in
        // the callback below.
        RemoteConfigUtil.resetShowFlags();

        RemoteConfigUtil.fetchServerNotice(mContext, new RemoteConfigUtil.ServerNoticeCallback() {
            @Override
            public void onFetchComplete(boolean fetchSuccess, RemoteConfigUtil.ServerNoticeData data) {
                HostAppLog.d(LOG_TAG, "RemoteConfig onFetchComplete success:" + fetchSuccess);
                // A failed fetch, missing data or an expired notice ends here without any
                // notification.
                if (!fetchSuccess) {
                    return;
                }
                if (data == null) {
                    return;
                }
                if (data.isExpired()) {
                    return;
                }

                // selectContent is called with null; when it returns null no notification is
                // shown.
                RemoteConfigUtil.ServerNoticeData.Content content = data.selectContent(null);
                if (content != null) {
                    // The notification is shown from the main thread through a Handler on the main
                    // Looper, whatever thread delivers this callback.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            HostAppLog.d(LOG_TAG, "checkServerNoticeData show notification");
                            RemoteConfigUtil.showServerNoticeNotification(mContext, content);
                        }
                    });

                }
            }
        });
    }

    /**
     * Builds a Calendar at the given instant; this overload uses the device's default zone, and
     * every caller in this class ends up passing the default zone.
     */
    private Calendar getCalendarFromMillTime(long mills) {
        return getCalendarFromMillTime(mills, TimeZone.getDefault());
    }

    private Calendar getCalendarFromMillTime(long mills, TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(mills);
        return calendar;
    }

    /**
     * Get daily report done flag.
     */
    private boolean getDailyReportDoneFlag() {
        // A missing key reads as false, so a day with no stored flag counts as not yet reported.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String dailyReportDoneKey = mContext.getString(R.string.pref_key_daily_report_done);
        boolean isSended = sharedPreferences.getBoolean(dailyReportDoneKey, false);
        HostAppLog.d(LOG_TAG, "getDailyReportDoneFlag: " + isSended);
        return isSended;
    }

    /**
     * Returns the start of the current local hour, e.g. 14:37:12 becomes 14:00:00.000; it is the
     * hourly alarm's first trigger time and never lies after now.
     */
    private long getJustTime() {
        return getJustTime(TimeZone.getDefault());
    }

    private long getJustTime(TimeZone timeZone) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        HostAppLog.d(LOG_TAG, "getJustTime: " + applyFormatToCalendar(calendar));
        calendar.setTimeZone(timeZone);
        return calendar.getTimeInMillis();
    }

    /**
     * Get latestDailyReportTime.
     */
    private long getLatestDailyReportTime() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String latestReportTimeKey = mContext.getString(R.string.pref_key_last_daily_report_date);
        // Reads 0 when never stored or after removeLatestDailyReportTime, which every comparison
        // in this class treats as older than any report time.
        long latestDailyReportTime = sharedPreferences.getLong(latestReportTimeKey, 0);
        HostAppLog.d(LOG_TAG, "getLatestDailyReportTime: " + applyFormatToCalendar(latestDailyReportTime));
        return latestDailyReportTime;
    }

    private PendingIntent getPendingIntentForHourlyTimer() {
        HostAppLog.d(LOG_TAG, "getPendingIntentForHourlyTimer");
        Intent intent = new Intent(mContext, AnalyticsTimerService.class);
        intent.setAction(AnalyticsTimerService.ACTION_HOURLY_TIMER_EXPIRE);
        // Request code 1 with the same component and action yields the same PendingIntent on every
        // call, so cancel in stopHourlyAlarmForDailyReport matches the alarm set in
        // startHourlyAlarmForDailyReport.
        return PendingIntent.getService(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private long getTodayDailyReportTime() {
        return getTodayDailyReportTime(TimeZone.getDefault());
    }

    private long getTodayDailyReportTime(TimeZone timeZone) {
        // Today's scheduled instant: the current local date with the time replaced by
        // 03:00:00.000, e.g. at 01:20 it is still ahead, at 22:10 it has passed.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, DAILY_REPORT_TIME_MILLI_SECOND);
        calendar.set(Calendar.SECOND, DAILY_REPORT_TIME_SECOND);
        calendar.set(Calendar.MINUTE, DAILY_REPORT_TIME_MINUTE);
        calendar.set(Calendar.HOUR_OF_DAY, DAILY_REPORT_TIME_HOUR);
        HostAppLog.d(LOG_TAG, "getTodayDailyReportTime : " + applyFormatToCalendar(calendar));
        calendar.setTimeZone(timeZone);
        return calendar.getTimeInMillis();
    }

    private void handleBasicReport(int reportType, Object arg) {
        HostAppLog.d(LOG_TAG, "handleBasicReport: " + reportType);
    }

    /**
     * Handle daily report.
     */
    private void handleDailyReport() {
        HostAppLog.d(LOG_TAG, "handleDailyReport");
        // Unlike sendDailyData this ignores the done flag and leaves it unchanged; when sent at or
        // after 03:00, the time recorded by sendDailyReport lets the next hourly check that day
        // mark the day done.
        checkServerNoticeData();
        sendDailyReport();
    }

    private void handleFinish() {
        HostAppLog.d(LOG_TAG, "handleFinish");
        // Drops every queued message and posted callback on this handler, so nothing queued before
        // FINISH runs afterwards.
        removeCallbacksAndMessages(null);
        stopHourlyAlarmForDailyReport();
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    private void handleInit() {
        HostAppLog.d(LOG_TAG, "handleInit");

        GaGtmController.init(mContext);

        // Set SharedPreference for Daily report
        TutorialSettingsManager manager = new TutorialSettingsManager(mContext);
        // While the tutorial is incomplete, the latest report time is seeded to the most recent
        // 03:00 already passed, so hasOldData finds nothing old and no report covers the time
        // before setup.
        boolean isTutorialAllComplete = manager.isTutorialProgressCompleted();
        if (!isTutorialAllComplete) {
            // Set daily report flag to today
            // If start daily analytics on initial setup, past report is suppressed.
            long reportTime = getTodayDailyReportTime();
            long now = Calendar.getInstance().getTimeInMillis();
            // Example: at 01:30 today's 03:00 is still ahead, so yesterday's 03:00 is stored; at
            // 09:00 today's 03:00 is stored.
            if (now < reportTime) {
                // Set yesterday so that only daily reports of future include
                Calendar cal = getCalendarFromMillTime(reportTime);
                cal.add(Calendar.DATE, -1);
                setLatestDailyReportTime(cal.getTimeInMillis());
            } else {
                setLatestDailyReportTime(reportTime);
            }
        }

        // Check and send if there is old data
        sendOldDailyData();
        // The alarm is started only after the catch-up check; its first trigger time is the start
        // of the current hour, which has already passed.
        startHourlyAlarmForDailyReport();
    }

    /**
     * Check if there is old daily data.
     *
     * @return {@code true} if there is old data
     */
    private boolean hasOldData() {
        // True when the latest report is older than yesterday's 03:00, meaning a scheduled report
        // was missed. On day D: latest D-2 23:00 is before D-1 03:00, giving true; latest D-1
        // 03:10 gives false; a stored 0 always gives true.
        HostAppLog.d(LOG_TAG, "hasOldData");
        long today = getTodayDailyReportTime();
        Calendar cal = getCalendarFromMillTime(today);
        cal.add(Calendar.DATE, -1);
        long latestReportTime = getLatestDailyReportTime();
        return (latestReportTime < cal.getTimeInMillis());
    }

    private void onReceiveHourlyExpire() {
        HostAppLog.d(LOG_TAG, "onReceiveHourlyExpire");
        Calendar now = Calendar.getInstance();
        HostAppLog.d(LOG_TAG, "now: " + applyFormatToCalendar(now));
        long todaySchedule = getTodayDailyReportTime();
        HostAppLog.d(LOG_TAG, "todaySchedule: " + applyFormatToCalendar(todaySchedule));
        HostAppLog.d(LOG_TAG, "latestReport: " + applyFormatToCalendar(getLatestDailyReportTime()));
        // Order matters: a stale future time is cleared first, then the done flag is recomputed
        // from the stored time, and only then does sendDailyData consult the flag.
        checkLatestDailyReportDate();
        updateDailyReportDoneFlag();
        // Before 03:00 nothing is sent even if the flag was just cleared; the first check at or
        // after 03:00 on a new day sends.
        if (now.getTimeInMillis() >= todaySchedule) {
            sendDailyData();
        }
    }

    private void onUpdateTime() {
        HostAppLog.d(LOG_TAG, "onUpdateTime");
        // The alarm is restarted only when the stored time was reset, realigning its first trigger
        // to the start of the current hour under the new clock.
        if (checkLatestDailyReportDate()) {
            stopHourlyAlarmForDailyReport();
            startHourlyAlarmForDailyReport();
        }
    }

    private void onUpdateTimeDate() {
        HostAppLog.d(LOG_TAG, "onUpdateTimeDate");
        if (checkLatestDailyReportDate()) {
            stopHourlyAlarmForDailyReport();
            startHourlyAlarmForDailyReport();
        }
    }

    private void onUpdateTimeZone() {
        HostAppLog.d(LOG_TAG, "onUpdateTimeZone");
        // A zone change shifts both local 03:00 and local dates; each hourly check recomputes them
        // in the default zone current at that moment.
        if (checkLatestDailyReportDate()) {
            stopHourlyAlarmForDailyReport();
            startHourlyAlarmForDailyReport();
        }
    }

    private void removeDailyReportDoneFlag() {
        HostAppLog.d(LOG_TAG, "removeDailyReportDoneFlag");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String dailyReportDoneKey = mContext.getString(R.string.pref_key_daily_report_done);
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // reads made right after see the removal.
        sharedPreferences.edit().remove(dailyReportDoneKey).apply();
    }

    private void removeLatestDailyReportTime() {
        HostAppLog.d(LOG_TAG, "removeLatestDailyReportTime");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String latestReportTimekey = mContext.getString(R.string.pref_key_last_daily_report_date);
        sharedPreferences.edit().remove(latestReportTimekey).apply();
    }

    /**
     * Send daily report data.
     */
    private void sendDailyData() {
        HostAppLog.d(LOG_TAG, "sendDailyData");
        // Sends only when the day is not yet marked done, and marks it done after sending, so
        // later hourly checks the same day skip it until updateDailyReportDoneFlag clears the
        // flag.
        if (!getDailyReportDoneFlag()) {
            checkServerNoticeData();
            sendDailyReport();
            setDailyReportDoneFlag(true);
        }
    }

    /**
     * Send daily report.
     */
    private void sendDailyReport() {
        HostAppLog.d(LOG_TAG, "sendDailyReport");
        GaGtmController.sendDailyReport(mContext);
        // Records the actual send time, not the scheduled 03:00; updateDailyReportDoneFlag and
        // hasOldData compare against this value.
        setLatestDailyReportTime(Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Send old daily data if exists.
     */
    private void sendOldDailyData() {
        HostAppLog.d(LOG_TAG, "sendOldDailyData");
        if (hasOldData()) {
            sendDailyReport();
        }
    }

    /**
     * Set daily report done flag.
     *
     * @param isDone If daily report has been processed, set {@code true}
     */
    private void setDailyReportDoneFlag(boolean isDone) {
        HostAppLog.d(LOG_TAG, "setDailyReportDoneFlag: " + isDone);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String dailyReportDoneKey = mContext.getString(R.string.pref_key_daily_report_done);
        sharedPreferences.edit().putBoolean(dailyReportDoneKey, isDone).apply();
    }

    /**
     * Set latestDailyReportTime.
     *
     * @param executionTime executed time
     */
    private void setLatestDailyReportTime(long executionTime) {
        HostAppLog.d(LOG_TAG, "setLatestDailyReportTime: " + applyFormatToCalendar(executionTime));
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String latestReportTimeKey = mContext.getString(R.string.pref_key_last_daily_report_date);
        sharedPreferences.edit().putLong(latestReportTimeKey, executionTime).apply();
    }

    private void startHourlyAlarmForDailyReport() {
        HostAppLog.d(LOG_TAG, "startHourlyAlarmForDailyReport");
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; the inexact repeat lets the system
        // batch deliveries, so checks arrive roughly hourly rather than exactly on the hour.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP
                , getJustTime()
                , CHECK_INTERVAL
                , getPendingIntentForHourlyTimer());
    }

    private void stopHourlyAlarmForDailyReport() {
        HostAppLog.d(LOG_TAG, "stopHourlyAlarmForDailyReport");
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getPendingIntentForHourlyTimer());
    }

    /**
     * Update daily report done flag.
     */
    private void updateDailyReportDoneFlag() {
        // Recomputes the done flag from the stored latest report time. Example: latest yesterday
        // 04:10, now 02:00, dates differ so the flag becomes false; latest today 04:10, now 05:00,
        // same date and 03:00 is not after 04:10, so it becomes true. A latest time today before
        // 03:00 leaves the flag as stored.
        HostAppLog.d(LOG_TAG, "updateDailyReportFlag");
        Calendar nowCal = Calendar.getInstance();
        // Compare year, month, day flag of daily report.
        Calendar lastDailyReportTimeCal = getCalendarFromMillTime(getLatestDailyReportTime());
        if (nowCal.get(Calendar.YEAR) != lastDailyReportTimeCal.get(Calendar.YEAR)
                || nowCal.get(Calendar.MONTH) != lastDailyReportTimeCal.get(Calendar.MONTH)
                || nowCal.get(Calendar.DATE) != lastDailyReportTimeCal.get(Calendar.DATE)) {
            setDailyReportDoneFlag(false);
            return;
        }
        // Update daily report flag if current date is same as latestDailyReportTime.
        if (getTodayDailyReportTime() <= getLatestDailyReportTime())
            setDailyReportDoneFlag(true);
    }

    @Override
    public void handleMessage(Message msg) {
        HostAppLog.d(LOG_TAG, "handleMessage: " + msg.what);
        // Any other what value matches no case and is ignored.
        switch (msg.what) {
            case ANALYTICS_HANDLER_EVENT_INIT:
                handleInit();
                break;
            case ANALYTICS_HANDLER_EVENT_DAILY_REPORT:
                handleDailyReport();
                break;
            case ANALYTICS_HANDLER_EVENT_BASIC_REPORT:
                handleBasicReport(msg.arg1, msg.obj);
                break;
            case ANALYTICS_HANDLER_EVENT_FINISH:
                handleFinish();
                break;
        }
    }

    private String applyFormatToCalendar(long mills) {
        return applyFormatToCalendar(mills, TimeZone.getDefault());
    }

    private String applyFormatToCalendar(long mills, TimeZone timeZone) {
        return applyFormatToCalendar(getCalendarFromMillTime(mills, timeZone));
    }

    private String applyFormatToCalendar(Calendar cal) {
        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from being
        // shared between the main thread and this handler's thread; it formats in the calendar's
        // own zone.
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm.ss.SSS", Locale.ENGLISH);
        dataFormat.setTimeZone(cal.getTimeZone());
        return dataFormat.format(cal.getTime());
    }
}
