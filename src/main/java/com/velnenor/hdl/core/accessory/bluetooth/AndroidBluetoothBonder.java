package com.velnenor.hdl.core.accessory.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.hdl.core.utils.DeviceMatcher;
import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Bonds through the Android Bluetooth stack: a device already bonded is reported on the main looper
 * once the call has returned, others are bonded with createBond and reported when the bond-state
 * broadcast says BONDED. Only devices that the matcher knows (or that were asked for by address)
 * are reported.
 */
public class AndroidBluetoothBonder implements BluetoothBonder {

    private static final Class<AndroidBluetoothBonder> LOG_TAG = AndroidBluetoothBonder.class;

    private final BluetoothAdapter mBtAdapter;
    private final Context mContext;
    private final DeviceMatcher mDeviceMatcher;

    private BondListener mBondListener;
    private String mPendingAddress;
    private String mPendingName;
    private boolean mIsReceiverEnabled;

    private final BroadcastReceiver mBondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                    BluetoothDevice.BOND_NONE);
            if (device == null) {
                return;
            }
            HostAppLog.d(LOG_TAG, "Bond state %d for %s", state, device.getAddress());
            if (state != BluetoothDevice.BOND_BONDED) {
                return;
            }
            boolean requested = device.getAddress().equalsIgnoreCase(mPendingAddress);
            if (requested || mDeviceMatcher.match(device)) {
                String name = requested && mPendingName != null ? mPendingName : device.getName();
                if (requested) {
                    mPendingAddress = null;
                    mPendingName = null;
                }
                notifyBonded(name, device.getAddress());
            }
        }
    };

    public AndroidBluetoothBonder(BluetoothAdapter btAdapter, Context context,
            DeviceMatcher deviceMatcher) {
        mBtAdapter = btAdapter;
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mDeviceMatcher = deviceMatcher;
        enableReceiver();
    }

    @Override
    public void setBondListener(BondListener listener) {
        mBondListener = listener;
    }

    @Override
    public boolean isBonded(String address) {
        if (mBtAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        return mBtAdapter.getRemoteDevice(address).getBondState() == BluetoothDevice.BOND_BONDED;
    }

    @Override
    public void bond(String address) {
        bond(address, null);
    }

    @Override
    public void bond(String address, String name) {
        HostAppLog.d(LOG_TAG, "bond: %s", address);
        if (mBtAdapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            HostAppLog.w(LOG_TAG, "bond: no adapter or invalid address");
            return;
        }
        final BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            // Reported after the call returns, on the main looper as the bond broadcast is, so a
            // caller that starts listening once bond returns hears it.
            final String bondedName = name != null ? name : device.getName();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyBonded(bondedName, device.getAddress());
                }
            });
            return;
        }
        mPendingAddress = address;
        mPendingName = name;
        if (!device.createBond()) {
            HostAppLog.w(LOG_TAG, "bond: createBond failed for %s", address);
        }
    }

    @Override
    public void disableReceiver() {
        if (mIsReceiverEnabled) {
            mContext.unregisterReceiver(mBondReceiver);
            mIsReceiverEnabled = false;
        }
    }

    @Override
    public void enableReceiver() {
        if (!mIsReceiverEnabled) {
            mContext.registerReceiver(mBondReceiver,
                    new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
            mIsReceiverEnabled = true;
        }
    }

    private void notifyBonded(String name, String address) {
        if (mBondListener != null) {
            mBondListener.onBonded(name, address);
        }
    }
}
