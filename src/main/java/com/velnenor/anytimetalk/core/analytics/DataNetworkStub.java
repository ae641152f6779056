/*
 * No-op AnalyticsDataNetwork: it records nothing, ignores its Context, and leaves any Bundle or
 * AnalyticsNetworkInfo argument untouched.
 */
package com.velnenor.anytimetalk.core.analytics;

import android.content.Context;
import android.os.Bundle;

@SuppressWarnings("UnusedParameters")
class DataNetworkStub implements AnalyticsDataNetwork {
    DataNetworkStub(Context context) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void copyTo(AnalyticsNetworkInfo info) {
    }

    @Override
    public void copyFrom(AnalyticsNetworkInfo info) {
    }

    @Override
    public int computeHash(Object seed) {
        // Zero matches DataNetworkImpl's value for unknown network types, so a local stub with no
        // remote yields an nw_hash of "0".
        return 0;
    }

    @Override
    public void addToBundle(Bundle values, String prefix) {
    }

    @Override
    public void setAccessId(String accessId) {
    }
}
