/*
 * No-op AnalyticsDataStore that writes, reads and deletes nothing.
 */
package com.velnenor.anytimetalk.core.analytics;

import com.google.firebase.database.DatabaseReference;

class NoopDataStore implements AnalyticsDataStore {

    NoopDataStore(DatabaseReference firebaseRef) {
    }

    @Override
    public void storeData(AnalyticsNetworkInfo dataNetworkInfo, String folder, String userId) {
    }

    /**
     * The callback is never invoked, not even with null, unlike FirebaseDataStore, whose timeout
     * delivers null after 10 seconds.
     */
    @Override
    public void takeOutData(AnalyticsDataStore.TakeOutCallback callback, String folder, String userId) {
    }

    @Override
    public void cleanData(String folder, String userId) {
    }

}
