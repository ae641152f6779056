/*
 * Wraps one broadcast receiver that listens for every ActionIntent action and passes each received
 * intent to all registered callbacks. register and unregister switch the system registration on
 * and off, and mIsRegisteredReceiver makes a repeated call do nothing. Callbacks can be added or
 * removed whether or not the receiver is registered.
 */
package com.velnenor.hostapp.xea20.dailyjob;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.concurrent.CopyOnWriteArraySet;

final class DailyJobReceiver {

    private static final Class LOG_TAG = DailyJobReceiver.class;

    private final Context mContext;
    /**
     * The copy-on-write set lets callbacks be added or removed while onReceive is iterating, and
     * adding the same callback twice keeps one entry.
     */
    private final CopyOnWriteArraySet<DailyJobReceiverCallback> mDailyJobReceiverCallbacks =
            new CopyOnWriteArraySet<>();
    private boolean mIsRegisteredReceiver;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            HostAppLog.d(LOG_TAG, "onReceive [%s]", intent.getAction());
            for (DailyJobReceiverCallback callback : mDailyJobReceiverCallbacks) {
                callback.onReceived(intent);
            }
        }
    };

    public DailyJobReceiver(final Context context) {
        mContext = context;
    }

    /**
     * Register the broadcast receiver.
     */
    public void register() {
        if (mIsRegisteredReceiver) {
            return;
        }

        HostAppLog.d(LOG_TAG, "DailyJobReceiver is registered");

        IntentFilter intentFilter = new IntentFilter();
        // The filter is built from all ActionIntent values, so a new constant is received without
        // any change here.
        for (ActionIntent actionIntent : ActionIntent.values()) {
            intentFilter.addAction(actionIntent.getAction());
        }
        mContext.registerReceiver(mReceiver, intentFilter);
        mIsRegisteredReceiver = true;
    }

    public void registerCallback(final DailyJobReceiverCallback callback) {
        mDailyJobReceiverCallbacks.add(callback);
    }

    /**
     * Unregister the broadcast receiver.
     */
    public void unregister() {
        if (!mIsRegisteredReceiver) {
            return;
        }

        HostAppLog.d(LOG_TAG, "DailyJobReceiver is unregistered");

        mContext.unregisterReceiver(mReceiver);
        mIsRegisteredReceiver = false;
    }

    public void unregisterCallback(final DailyJobReceiverCallback callback) {
        mDailyJobReceiverCallbacks.remove(callback);
    }
}
