package com.velnenor.hdl.core.accessory.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryAddressStorage;
import com.velnenor.hdl.core.accessory.AccessoryFactory;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.accessory.AccessoryProvider;
import com.velnenor.hdl.core.accessory.dummy.DummyAccessory;
import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Provides the Bluetooth accessory: the one whose address is stored, or a dummy accessory while
 * none is stored. Each newly bonded accessory is stored and handed to the listeners.
 */
public class BluetoothAccessoryProvider<T> implements AccessoryProvider<T>,
        BluetoothBonder.BondListener {

    private static final Class<BluetoothAccessoryProvider> LOG_TAG =
            BluetoothAccessoryProvider.class;

    private final BluetoothAdapter mBtAdapter;
    private final AccessoryAddressStorage mAddressStorage;
    private final AccessoryFactory<T> mAccessoryFactory;
    private final CopyOnWriteArraySet<AccessoryListener<T>> mListeners =
            new CopyOnWriteArraySet<>();

    private Accessory<T> mLastAccessory;

    @SuppressWarnings("unchecked")
    public BluetoothAccessoryProvider(BluetoothAdapter btAdapter,
            AccessoryAddressStorage addressStorage, BluetoothBonder bonder,
            AccessoryFactory accessoryFactory) {
        mBtAdapter = btAdapter;
        mAddressStorage = addressStorage;
        mAccessoryFactory = accessoryFactory;
        bonder.setBondListener(this);
    }

    @Override
    public synchronized Accessory<T> getLastAccessory() {
        if (mLastAccessory == null) {
            AccessoryAddress address = mAddressStorage.getAddress();
            if (address != null && mBtAdapter != null
                    && BluetoothAdapter.checkBluetoothAddress(address.toString())) {
                BluetoothDevice device = mBtAdapter.getRemoteDevice(address.toString());
                mLastAccessory = mAccessoryFactory.create(device.getName(), address);
            } else {
                mLastAccessory = new DummyAccessory<>();
            }
        }
        return mLastAccessory;
    }

    @Override
    public void registerAccessoryListener(AccessoryListener<T> listener) {
        mListeners.add(listener);
    }

    @Override
    public void unregisterAccessoryListener(AccessoryListener<T> listener) {
        mListeners.remove(listener);
    }

    /**
     * Stores the bonded accessory and makes it the last one; a bond of the current accessory
     * changes nothing.
     */
    @Override
    public void onBonded(String name, String address) {
        Accessory<T> accessory;
        synchronized (this) {
            if (mLastAccessory != null && mLastAccessory.sameAddress(address)) {
                HostAppLog.d(LOG_TAG, "onBonded: current accessory %s", address);
                return;
            }
            AccessoryAddress accessoryAddress = new AccessoryAddress(address);
            mAddressStorage.putAddress(accessoryAddress);
            accessory = mAccessoryFactory.create(name, accessoryAddress);
            mLastAccessory = accessory;
        }
        HostAppLog.d(LOG_TAG, "onBonded: new accessory %s", address);
        for (AccessoryListener<T> l : mListeners) {
            l.onNewAccessory(accessory);
        }
    }
}
