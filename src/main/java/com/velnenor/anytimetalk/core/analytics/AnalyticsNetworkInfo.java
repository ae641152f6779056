/*
 * Plain holder for network details kept as strings, shared by DataNetworkImpl and
 * FirebaseDataStore; its public fields and no-argument constructor let the Firebase database write
 * and read it directly.
 */
package com.velnenor.anytimetalk.core.analytics;

import com.google.firebase.database.Exclude;

public class AnalyticsNetworkInfo {

    public String nwOperator;

    public String simOperator;

    public String telephonyRoaming;

    public String networkRoaming;

    public String networkType;

    public String networkSubtype;

    public String networkExtraInfo;

    public String wifiRssi;

    /**
     * Firebase's getValue mapping builds instances through a public no-argument constructor, so
     * this must stay.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    public AnalyticsNetworkInfo() {

    }

    @Exclude
    public void clear() {
        nwOperator = null;
        simOperator = null;
        telephonyRoaming = null;
        networkRoaming = null;
        networkType = null;
        networkSubtype = null;
        networkExtraInfo = null;
        wifiRssi = null;
    }

    /**
     * Copies field by field, so info must be non-null; strings are immutable, so sharing the
     * references needs no deeper copy.
     */
    @Exclude
    public void copyFrom(AnalyticsNetworkInfo info) {
        this.nwOperator = info.nwOperator;
        this.simOperator = info.simOperator;
        this.telephonyRoaming = info.telephonyRoaming;
        this.networkRoaming = info.networkRoaming;
        this.networkType = info.networkType;
        this.networkSubtype = info.networkSubtype;
        this.networkExtraInfo = info.networkExtraInfo;
        this.wifiRssi = info.wifiRssi;
    }
}
