/*
 * Contract for a snapshot of device network details that can be refreshed, copied through
 * AnalyticsNetworkInfo, hashed, and written into an analytics Bundle.
 */
package com.velnenor.anytimetalk.core.analytics;

import android.os.Bundle;

public interface AnalyticsDataNetwork {
    void refresh();
    void copyTo(AnalyticsNetworkInfo info);
    void copyFrom(AnalyticsNetworkInfo info);
    int computeHash(Object seed);
    void addToBundle(Bundle bundle, String prefix);

    void setAccessId(String accessId);
}
