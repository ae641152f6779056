/*
 * Reads telephony, active-network and Wi-Fi details from Android system services into one
 * AnalyticsNetworkInfo snapshot. refresh repopulates the snapshot; copyTo and copyFrom move it to
 * and from the object FirebaseDataStore stores; computeHash fingerprints it; and addToBundle
 * writes it under prefixed keys. Every public method is synchronized on the instance, so on one
 * object a refresh never interleaves with a copy, hash or bundle write. accessId lives outside the
 * snapshot.
 */
package com.velnenor.anytimetalk.core.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

@SuppressWarnings({"unused", "UnusedDeclaration"})
class DataNetworkImpl implements AnalyticsDataNetwork {

    // The single snapshot, mutated in place by refresh and copyFrom and never replaced.
    private final AnalyticsNetworkInfo networkInfo = new AnalyticsNetworkInfo();

    private final Context mContext;

    private String accessId;

    DataNetworkImpl(Context context) {
        mContext = context;
    }

    private void readTelephonyInfo() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing service nulls the three telephony fields instead of leaving stale values;
        // roaming is stored as the text "true" or "false".
        if (telephonyManager != null) {
            networkInfo.nwOperator = telephonyManager.getNetworkOperatorName();
            networkInfo.simOperator = telephonyManager.getSimOperator();
            networkInfo.telephonyRoaming = String.valueOf(telephonyManager.isNetworkRoaming());
        } else {
            networkInfo.nwOperator = null;
            networkInfo.simOperator = null;
            networkInfo.telephonyRoaming = null;
        }
    }

    private void readNetworkInfo() {
        NetworkInfo networkResult = null;
        // With no ConnectivityManager or no active network, all four network fields become null,
        // and a null networkType later makes computeHash return 0.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            networkResult = cm.getActiveNetworkInfo();
        }

        if (networkResult != null) {
            networkInfo.networkRoaming = String.valueOf(networkResult.isRoaming());
            networkInfo.networkType = networkResult.getTypeName();
            networkInfo.networkSubtype = networkResult.getSubtypeName();
            networkInfo.networkExtraInfo = networkResult.getExtraInfo();
        } else {
            networkInfo.networkRoaming = null;
            networkInfo.networkType = null;
            networkInfo.networkSubtype = null;
            networkInfo.networkExtraInfo = null;
        }
    }

    private void readWifiInfo() {
        WifiInfo wifiResult = null;
        // Looked up through the application context. With no manager or no connection info,
        // wifiRssi is null; otherwise it is stored as text, so -60 becomes "-60".
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiResult = wifiManager.getConnectionInfo();
        }

        if (wifiResult != null) {
            networkInfo.wifiRssi = String.valueOf(wifiResult.getRssi());
        } else {
            networkInfo.wifiRssi = null;
        }
    }

    // Example: "lc_" plus "nw_type" gives "lc_nw_type"; a null prefix would put the text "null"
    // into the key.
    private static String concat(String left, String right) {
        return left + right;
    }

    @Override
    public synchronized void refresh() {
        // Clears first so no field from an earlier snapshot survives; each reader then sets its
        // own fields, to null when its service gives nothing.
        networkInfo.clear();
        readTelephonyInfo();
        readNetworkInfo();
        readWifiInfo();
    }

    @Override
    public synchronized void copyTo(AnalyticsNetworkInfo info) {
        info.copyFrom(networkInfo);
    }

    @Override
    public synchronized void copyFrom(AnalyticsNetworkInfo info) {
        networkInfo.copyFrom(info);
    }

    @Override
    public synchronized int computeHash(Object seed) {
        // Only MOBILE and WIFI snapshots get a fingerprint, and any other or null type returns 0.
        // A non-null seed goes first, so the same network hashed with "local" and with "remote"
        // gives different values.
        if ("MOBILE".equals(networkInfo.networkType) || "WIFI".equals(networkInfo.networkType)) {
            ArrayList<Object> list = new ArrayList<>();
            if (seed != null) {
                list.add(seed);
            }

            // networkType is known non-null here. MOBILE hashes carrier, SIM, type, subtype, extra
            // info and both roaming flags, while WIFI hashes only type and extra info, so RSSI
            // never changes the result.
            if (networkInfo.networkType.equals("MOBILE")) {
                list.add(networkInfo.nwOperator);
                list.add(networkInfo.simOperator);
                list.add(networkInfo.networkType);
                list.add(networkInfo.networkSubtype);
                list.add(networkInfo.networkExtraInfo);
                list.add(networkInfo.networkRoaming);
                list.add(networkInfo.telephonyRoaming);
            } else {
                list.add(networkInfo.networkType);
                list.add(networkInfo.networkExtraInfo);
            }

            // List.hashCode starts at 1 and folds each element as 31*h plus its hash, counting
            // null as 0, so field order changes the result.
            return list.hashCode();
        } else {
            return 0;
        }
    }

    @Override
    public synchronized void addToBundle(Bundle values, String prefix) {
        values.putString(concat(prefix, "access_id"), accessId);
        values.putString(concat(prefix, "nw_operator"), networkInfo.nwOperator);
        values.putString(concat(prefix, "sim_operator"), networkInfo.simOperator);
        // Both roaming flags share one key joined by a colon, such as "false:true"; a null flag
        // appears as "null".
        values.putString(concat(prefix, "roaming"), networkInfo.telephonyRoaming + ":" + networkInfo.networkRoaming);
        values.putString(concat(prefix, "nw_type"), networkInfo.networkType);
        values.putString(concat(prefix, "nw_extra"), networkInfo.networkExtraInfo);
        // nw_subtype is written only for MOBILE; WIFI and every other type omit it.
        if ("WIFI".equals(networkInfo.networkType)) {
            // do nothing
        } else if ("MOBILE".equals(networkInfo.networkType)) {
            values.putString(concat(prefix, "nw_subtype"), networkInfo.networkSubtype);
        }
    }

    @Override
    public synchronized void setAccessId(String accessId) {
        this.accessId = accessId;
    }
}
