/*
 * Hands out the four analytics components. Each create method chooses between a recording
 * implementation and a no-op stub, based on the result of isDebugBuild.
 */
package com.velnenor.anytimetalk.core.analytics;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;

public class AnalyticsFactory {

    /**
     * Compares fixed string literals; as written neither pair matches, so this returns false and
     * every create method below returns its stub or no-op class.
     */
    public static boolean isDebugBuild() {
        return isStaging() || "release".equals("debug");
    }

    private static boolean isStaging() {
        return "standard".equals("staging");
    }

    public AnalyticsFactory() {
    }

    public AnalyticsDataConnect createDataConnect() {
        if (isDebugBuild()) {
            return new DataConnectImpl();
        } else {
            return new DataConnectStub();
        }
    }

    /**
     * The reference is handed to NoopDataStore as well, whose constructor ignores it.
     */
    public AnalyticsDataStore createDataStore(DatabaseReference firebaseRef) {
        if (isDebugBuild()) {
            return new FirebaseDataStore(firebaseRef);
        } else {
            return new NoopDataStore(firebaseRef);
        }
    }

    public AnalyticsEventLogger createEventLogger(Context context) {
        if (isDebugBuild()) {
            return new FirebaseEventLogger(context);
        } else {
            return new EventLoggerStub(context);
        }
    }

    public AnalyticsDataNetwork createDataNetwork(Context context) {
        if (isDebugBuild()) {
            return new DataNetworkImpl(context);
        } else {
            return new DataNetworkStub(context);
        }
    }
}
