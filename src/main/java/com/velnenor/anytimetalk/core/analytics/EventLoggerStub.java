/*
 * Discards connect events: the constructor only logs its creation, and logConnectEvent reads none
 * of its arguments.
 */
package com.velnenor.anytimetalk.core.analytics;

import android.content.Context;

import com.velnenor.anytimetalk.core.Logger;

class EventLoggerStub implements AnalyticsEventLogger {

    private final static String LOG_TAG = "j";

    EventLoggerStub(Context context) {
        Logger.d(LOG_TAG, "AnalyticsEventLoggerStub created");
    }

    @Override
    public void logConnectEvent(AnalyticsDataConnect dataConnect, AnalyticsDataNetwork localNetworkData, AnalyticsDataNetwork remoteNetworkData) {
    }

}
