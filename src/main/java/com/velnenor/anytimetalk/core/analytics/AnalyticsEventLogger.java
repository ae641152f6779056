/*
 * Contract for reporting one connection's measurements together with its local and remote network
 * data.
 */
package com.velnenor.anytimetalk.core.analytics;

public interface AnalyticsEventLogger {
    void logConnectEvent(AnalyticsDataConnect dataConnect, AnalyticsDataNetwork localNetworkData, AnalyticsDataNetwork remoteNetworkData);
}
