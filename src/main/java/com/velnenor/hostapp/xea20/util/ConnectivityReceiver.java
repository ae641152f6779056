/*
 * Relays system connectivity-change broadcasts to registered callbacks as a connected flag. Call
 * initialize to register with the held context; each broadcast then reports
 * NetworkUtil.isConnected to every non-null callback; release removes one callback and unregisters
 * the whole receiver, so it must follow initialize.
 */
package com.velnenor.hostapp.xea20.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.velnenor.eg.xea20.client.connectivity.NetworkUtil;

import java.util.concurrent.CopyOnWriteArraySet;

public class ConnectivityReceiver extends BroadcastReceiver {
    private final Context mContext;
    /**
     * A copy-on-write set drops duplicate callbacks and lets a callback be removed while onReceive
     * is iterating.
     */
    private final CopyOnWriteArraySet<ConnectivityChangedCallback> mConnectivityChangedCallbacks = new CopyOnWriteArraySet<>();
    public ConnectivityReceiver(Context context, ConnectivityChangedCallback callback) {
        mContext = context;
        mConnectivityChangedCallbacks.add(callback);
    }

    public void initialize() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (ConnectivityChangedCallback callback : mConnectivityChangedCallbacks) {
            if (callback != null) {
                // Connectivity is read from the stored context each time; the broadcast's intent
                // contents are ignored.
                callback.onNetworkStateChanged(NetworkUtil.isConnected(mContext));
            }
        }
    }

    public void release(ConnectivityChangedCallback callback) {
        mConnectivityChangedCallbacks.remove(callback);
        // Unregistering here stops delivery to any callbacks still in the set as well.
        mContext.unregisterReceiver(this);
    }

    public interface ConnectivityChangedCallback {
        void onNetworkStateChanged(final boolean connected);
    }
}
