package com.velnenor.anytimetalk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Watches the device's connectivity and tells its listener when the network is lost, comes back
 * or changes kind.
 */
class NetworkMonitor {

    private static final String LOG_TAG = "ad";

    /**
     * Told about connectivity changes.
     */
    interface Listener {
        void onNetworkLost();

        void onNetworkTypeChanged(NetworkType networkType);

        void onNetworkConnected(NetworkType networkType);
    }

    private final Context mContext;

    private final ConnectivityManager mConnectivityManager;

    private Listener mListener;

    private NetworkType mNetworkType;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onConnectivityChanged();
        }
    };

    NetworkMonitor(Context context) {
        mContext = context;
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mNetworkType = readNetworkType();
        context.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Returns whether a network is connected now.
     */
    boolean isNetworkAvailable() {
        return readNetworkType() != NetworkType.NONE;
    }

    /**
     * Returns the kind of the connected network, {@link NetworkType#NONE} without one.
     */
    NetworkType getNetworkType() {
        return readNetworkType();
    }

    void destroy() {
        mContext.unregisterReceiver(mReceiver);
        mListener = null;
    }

    private synchronized void onConnectivityChanged() {
        NetworkType previous = mNetworkType;
        NetworkType current = readNetworkType();
        mNetworkType = current;
        Listener listener = mListener;
        if (listener == null || previous == current) {
            return;
        }
        Logger.d(LOG_TAG, "network: " + previous + " -> " + current);
        if (current == NetworkType.NONE) {
            listener.onNetworkLost();
        } else if (previous == NetworkType.NONE) {
            listener.onNetworkConnected(current);
        } else {
            listener.onNetworkTypeChanged(current);
        }
    }

    private NetworkType readNetworkType() {
        NetworkInfo info = mConnectivityManager != null ? mConnectivityManager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.ETHERNET;
            case ConnectivityManager.TYPE_BLUETOOTH:
                return NetworkType.BLUETOOTH;
            case ConnectivityManager.TYPE_MOBILE:
                return mobileType(info.getSubtype());
            default:
                return NetworkType.UNKNOWN;
        }
    }

    private static NetworkType mobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.MOBILE_4G;
            default:
                return NetworkType.UNKNOWN;
        }
    }
}
