/*
 * Contract for saving, fetching and deleting an AnalyticsNetworkInfo under a folder and userId
 * key; takeOutData answers through TakeOutCallback instead of returning a value.
 */
package com.velnenor.anytimetalk.core.analytics;

public interface AnalyticsDataStore {

    interface TakeOutCallback {
        void onDataReceived(AnalyticsNetworkInfo dataNetworkInfo);
    }

    void storeData(AnalyticsNetworkInfo dataNetworkInfo, String folder, String userId);

    void takeOutData(TakeOutCallback callback, String folder, String userId);

    void cleanData(String folder, String userId);
}
