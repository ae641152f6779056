/*
 * Holds a headset profile proxy, obtained asynchronously through mHeadsetProfileListener, and uses
 * it to start and stop voice recognition on the first connected device whose name matches a
 * configured name. The proxy field is null until onServiceConnected runs, and null again after a
 * disconnect or release, so the start, stop and status calls test it first. startSco records the
 * device it used so stopSco can stop that same device.
 */
package com.velnenor.hdl.features.sco;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.List;
import java.util.Set;

/**
 * Manage Bluetooth headset profile.
 * This class keeps a proxy to {@link BluetoothHeadset} from construction until {@link #release()}
 * and uses it to start and stop voice recognition over SCO.
 */
public class BluetoothHeadsetManager {

    private static final Class<BluetoothHeadsetManager> LOG_TAG = BluetoothHeadsetManager.class;

    /**
     * Guards mBluetoothHeadset and mBluetoothHeadsetDevice, which the listener callbacks and the
     * start, stop and status calls share.
     */
    private final Object mBluetoothHeadsetLock = new Object();

    private final String[] mDeviceNames;

    /**
     * Device on which startSco last issued voice recognition; stopSco stops on this device instead
     * of searching again, then clears it.
     */
    private BluetoothDevice mBluetoothHeadsetDevice;

    private BluetoothHeadset mBluetoothHeadset;

    public BluetoothHeadsetManager(Context context, String[] deviceNames) {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // The proxy arrives later through the listener, so until onServiceConnected runs, startSco
        // and stopSco find no proxy and return false.
        btAdapter.getProfileProxy(context, mHeadsetProfileListener, BluetoothProfile.HEADSET);
        mDeviceNames = deviceNames.clone();
    }

    /**
     * Caller must hold mBluetoothHeadsetLock. Returns the first connected device, in the proxy's
     * order, whose name equals any configured name, or null. With names {A, B} and connected
     * devices [X named B, Y named A], X is returned because devices form the outer loop.
     */
    private BluetoothDevice getBluetoothDeviceLocked() {
        List<BluetoothDevice> connectedDevices;

        if (mBluetoothHeadset != null) {
            connectedDevices = mBluetoothHeadset.getConnectedDevices();

            for (BluetoothDevice connectedDevice : connectedDevices) {
                for (String name : mDeviceNames) {
                    // A null entry in mDeviceNames throws NullPointerException here; a device with
                    // a null name just fails to match.
                    if (name.equals(connectedDevice.getName())) {
                        return connectedDevice;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns true, if bonded Bluetooth headset is connected.
     *
     * @return true, if Bluetooth headset is connected.
     *         false if bonded Bluetooth headset is not connected.
     */
    public boolean isAccessoryConnected() {
        // Each bonded device must match by name, but the connection test is the adapter-wide
        // HEADSET profile state, so any connected headset satisfies it. The break leaves only the
        // inner loop, and a null bonded set gives false.
        boolean accessoryConnected = false;
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> boundedDevices = btAdapter.getBondedDevices();
        if (boundedDevices != null) {
            for (BluetoothDevice device : boundedDevices) {
                for (String name : mDeviceNames) {
                    if (name.equals(device.getName())
                            && BluetoothDevice.BOND_BONDED == device.getBondState()
                            && BluetoothProfile.STATE_CONNECTED ==
                            btAdapter.getProfileConnectionState(
                            BluetoothProfile.HEADSET)) {
                        accessoryConnected = true;
                        break;
                    }
                }
            }
        }
        return accessoryConnected;
    }

    public boolean isScoConnecting() {
        HostAppLog.d(LOG_TAG, "isScoConnecting");
        // Java monitors are reentrant, so startSco can call this while already holding the lock.
        synchronized (mBluetoothHeadsetLock) {
            return mBluetoothHeadset != null && mBluetoothHeadsetDevice != null
                    && mBluetoothHeadset.isAudioConnected(mBluetoothHeadsetDevice);
        }
    }

    public void release() {
        BluetoothAdapter.getDefaultAdapter()
                .closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
        mBluetoothHeadset = null;
    }

    /**
     * Starts voice recognition over Bluetooth SCO.
     */
    public boolean startSco() {
        boolean startSucceeded = false;

        synchronized (mBluetoothHeadsetLock) {
            // If audio is already connected to the recorded device, nothing is started and false
            // is returned.
            if (!isScoConnecting()) {
                BluetoothDevice device = getBluetoothDeviceLocked();

                if (mBluetoothHeadset != null && device != null) {
                    startSucceeded = mBluetoothHeadset.startVoiceRecognition(device);
                    // Recorded even when startVoiceRecognition returns false, so a later stopSco
                    // still sends a stop to it.
                    mBluetoothHeadsetDevice = device;
                }
                HostAppLog.d(LOG_TAG, "startSco startVoiceRecognition " + startSucceeded);
            }
            return startSucceeded;
        }
    }

    /**
     * Stops voice recognition over Bluetooth SCO.
     */
    public boolean stopSco() {
        boolean stopSucceeded = false;
        HostAppLog.d(LOG_TAG, "stopSco");
        synchronized (mBluetoothHeadsetLock) {
            if (mBluetoothHeadset != null && mBluetoothHeadsetDevice != null) {
                stopSucceeded = mBluetoothHeadset.stopVoiceRecognition(mBluetoothHeadsetDevice);
                // Cleared whatever the stop returns, so a second stopSco returns false without
                // calling the proxy.
                mBluetoothHeadsetDevice = null;
            }
            HostAppLog.d(LOG_TAG, "stopSco stopVoiceRecognition " + stopSucceeded);
        }
        return stopSucceeded;
    }

    /**
     * Stops voice recognition over Bluetooth SCO with delay.
     */
    public void stopScoDelayed(long millis) {
        HostAppLog.d(LOG_TAG, "stopScoDelayed delay :" + millis);
        // Runs stopSco on the main thread after millis. If the proxy has been cleared by then, it
        // does nothing, and its result is dropped either way.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                stopSco();
            }
        }, millis);
    }

    private final BluetoothProfile.ServiceListener mHeadsetProfileListener =
            new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            HostAppLog.d(LOG_TAG, "onServiceConnected profile :" + profile);
            if (profile == BluetoothProfile.HEADSET) {
                synchronized (mBluetoothHeadsetLock) {
                    mBluetoothHeadset = (BluetoothHeadset) proxy;
                }
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            HostAppLog.d(LOG_TAG, "onServiceDisconnected profile :" + profile);
            if (profile == BluetoothProfile.HEADSET) {
                synchronized (mBluetoothHeadsetLock) {
                    // The recorded device is kept, and stopSco skips it while the proxy is null.
                    mBluetoothHeadset = null;
                }
            }
        }
    };
}
