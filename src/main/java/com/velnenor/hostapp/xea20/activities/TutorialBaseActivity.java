package com.velnenor.hostapp.xea20.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryAddressStorage;
import com.velnenor.hdl.core.accessory.PersistentAccessoryAddressStorage;
import com.velnenor.hdl.core.storage.SharedPreferencesStorage;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;

/**
 * Base of the setup screens (welcome, onboarding, wearing tutorial, assistant tutorial): the
 * stepper navigation plus the tutorial progress, the stored accessory address and Bluetooth.
 */
public abstract class TutorialBaseActivity extends StepperControlActivity {

    private static final Class<TutorialBaseActivity> LOG_TAG = TutorialBaseActivity.class;

    /** Request code of the system dialog that enables Bluetooth. */
    protected static final int REQUEST_ENABLE_BLUETOOTH = 1;

    /**
     * Returns the default shared preferences, where the tutorial progress is kept.
     */
    protected SharedPreferences getDefaultPreferences() {
        return new TutorialSettingsManager(this).getDefaultPreferences();
    }

    /**
     * Returns whether the wearing tutorial has been finished.
     */
    protected boolean isTutorialProgressCompleted() {
        return new TutorialSettingsManager(this).isTutorialProgressCompleted();
    }

    /**
     * Marks the wearing tutorial as finished.
     */
    protected void setTutorialProgressCompleted() {
        new TutorialSettingsManager(this).setTutorialProgress(true);
    }

    /**
     * Returns the storage of the last connected accessory's address.
     */
    protected AccessoryAddressStorage getAddressStorage() {
        return new PersistentAccessoryAddressStorage(new SharedPreferencesStorage(this));
    }

    /**
     * Returns whether the last connected accessory is still bonded to this phone.
     */
    protected boolean isLastAccessoryBonded() {
        AccessoryAddress address = getAddressStorage().getAddress();
        BluetoothAdapter adapter =
                ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (address == null || adapter == null) {
            return false;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (address.sameAddress(device.getAddress())) {
                return true;
            }
        }
        HostAppLog.d(LOG_TAG, "isLastAccessoryBonded: " + address + " is not bonded");
        return false;
    }

    /**
     * Asks the user to turn Bluetooth on.
     */
    protected void requestEnableBluetooth() {
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                REQUEST_ENABLE_BLUETOOTH);
    }
}
