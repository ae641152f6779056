package com.velnenor.hdl.core.accessory.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Turns the Bluetooth adapter on and tells registered listeners when the adapter has been
 * switched on or off.
 */
public class BluetoothController {

    private static final Class<BluetoothController> LOG_TAG = BluetoothController.class;

    /**
     * Told when the Bluetooth adapter reaches the on or off state.
     */
    public interface BluetoothAdapterStateListener {

        void onBluetoothEnabled();

        void onBluetoothDisabled();
    }

    private final Context mContext;
    private final CopyOnWriteArraySet<BluetoothAdapterStateListener> mListeners =
            new CopyOnWriteArraySet<>();
    private boolean mIsReceiverRegistered;

    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            HostAppLog.d(LOG_TAG, "Adapter state: %d", state);
            if (state == BluetoothAdapter.STATE_ON) {
                for (BluetoothAdapterStateListener l : mListeners) {
                    l.onBluetoothEnabled();
                }
            } else if (state == BluetoothAdapter.STATE_OFF) {
                for (BluetoothAdapterStateListener l : mListeners) {
                    l.onBluetoothDisabled();
                }
            }
        }
    };

    /**
     * Starts listening to adapter state changes.
     */
    public BluetoothController(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mContext.registerReceiver(mStateReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        mIsReceiverRegistered = true;
    }

    /**
     * @return true if the adapter is on.
     */
    public boolean isEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Asks the adapter to turn on; the result arrives through the listeners.
     *
     * @return true if turning on has started.
     */
    @SuppressWarnings("deprecation")
    public boolean enableAdapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.enable();
    }

    public void registerBluetoothAdapterStateListener(BluetoothAdapterStateListener listener) {
        mListeners.add(listener);
    }

    public void unregisterBluetoothAdapterStateListener(BluetoothAdapterStateListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Stops listening to adapter state changes.
     */
    public void release() {
        if (mIsReceiverRegistered) {
            mContext.unregisterReceiver(mStateReceiver);
            mIsReceiverRegistered = false;
        }
    }
}
