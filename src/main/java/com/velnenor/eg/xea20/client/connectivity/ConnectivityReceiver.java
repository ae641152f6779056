/*
 * Reports network connectivity changes to a callback by listening for the connectivity-change
 * broadcast while registered. Each broadcast only serves as a trigger: the receiver reads the
 * current state through NetworkUtil, maps it to CONNECTED or DISCONNECTED, and calls the callback
 * only when that differs from the state last reported. register and unregister are guarded by a
 * flag, so a repeated call does nothing.
 */
package com.velnenor.eg.xea20.client.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.velnenor.eg.xea20.module.util.EgfwLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class ConnectivityReceiver {

    private static final Class LOG_TAG = ConnectivityReceiver.class;

    private final ConnectivityChangedCallback mConnectivityChangedCallback;

    private final Context mContext;

    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return;
            }

            boolean isConnected = NetworkUtil.isConnected(mContext);
            @NetworkState
            int curState = isConnected ? NetworkState.CONNECTED : NetworkState.DISCONNECTED;

            // The first broadcast after construction is always reported because the stored state
            // starts as UNKNOWN. After that, CONNECTED following CONNECTED is dropped, while
            // CONNECTED followed by DISCONNECTED is reported.
            if (mPreviousNetworkState != NetworkState.UNKNOWN && mPreviousNetworkState == curState) {
                return;
            }

            EgfwLog.d(LOG_TAG, "onReceive : connection state[" + isConnected + "]");
            mConnectivityChangedCallback.onNetworkStateChanged(isConnected);

            // Recorded after the callback, so the next broadcast is compared against the state
            // just reported.
            mPreviousNetworkState = curState;
        }
    };

    /**
     * Holds a NetworkState value. unregister does not reset it, so after re-registering, a
     * broadcast that repeats the last reported state is still suppressed.
     */
    private int mPreviousNetworkState;

    /**
     * Keeps register and unregister paired, so the context sees at most one registration at a
     * time.
     */
    private boolean mIsRegisteredConnectivityReceiver;

    public ConnectivityReceiver(Context context, ConnectivityChangedCallback callback) {
        mContext = context;
        mConnectivityChangedCallback = callback;
        mPreviousNetworkState = NetworkState.UNKNOWN;
    }

    public void register() {
        if (mIsRegisteredConnectivityReceiver) {
            return;
        }

        EgfwLog.d(LOG_TAG, "ConnectivityReceiver is registered");

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        mContext.registerReceiver(mConnectivityReceiver, filter);
        mIsRegisteredConnectivityReceiver = true;
    }

    public void unregister() {
        if (!mIsRegisteredConnectivityReceiver) {
            return;
        }

        EgfwLog.d(LOG_TAG, "ConnectivityReceiver is unregistered");
        mContext.unregisterReceiver(mConnectivityReceiver);
        mIsRegisteredConnectivityReceiver = false;

    }

    public interface ConnectivityChangedCallback {
        public void onNetworkStateChanged(boolean isConnected);
    }

    @Retention(RetentionPolicy.SOURCE)
    private @interface NetworkState {
        public static final int UNKNOWN = 0;

        public static final int CONNECTED = 1;

        public static final int DISCONNECTED = 2;
    }
}
