/*
 * An IntentService that the hourly alarm set by AnalyticsHandler starts through a PendingIntent;
 * on its worker thread it turns the expiry intent into a broadcast restricted by
 * PERMISSION_ANALYTICS, which AnalyticsHandler's receiver is registered to accept. A null intent
 * or any other action does nothing.
 */
package com.velnenor.hostapp.xea20.analytics;

import android.app.IntentService;
import android.content.Intent;

import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * IntentService for daily report implementation.
 */
public class AnalyticsTimerService extends IntentService {

    private static final Class<AnalyticsTimerService> LOG_TAG = AnalyticsTimerService.class;

    /**
     * Serves both as the PendingIntent action and as the rebroadcast action.
     */
    public static final String ACTION_HOURLY_TIMER_EXPIRE = "hourly_timer_expire";

    public static final String PERMISSION_ANALYTICS = "xea20.permission.ANALYTICS";

    /**
     * Constructor.
     */
    public AnalyticsTimerService() {
        super(AnalyticsTimerService.class.getSimpleName());
    }

    /**
     * Create an AnalyticsTimerService instance that has a name.
     *
     * @param name the name of the worker thread
     */
    public AnalyticsTimerService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        HostAppLog.d(LOG_TAG, "onHandleIntent: " + action);
        if (ACTION_HOURLY_TIMER_EXPIRE.equals(action)) {
            // Receivers must hold PERMISSION_ANALYTICS to get this broadcast, and
            // AnalyticsHandler's registration in turn requires the sender to hold it.
            sendBroadcast(new Intent(ACTION_HOURLY_TIMER_EXPIRE), PERMISSION_ANALYTICS);
        }
    }
}
