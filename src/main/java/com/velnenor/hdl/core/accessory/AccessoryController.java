/*
 * Drives the connection to the current accessory over Bluetooth, reacting to NFC touches, ACL
 * links, adapter on/off changes and new accessories from the wrapped provider. A connect is only
 * scheduled when both the headset and A2DP profile proxies list the accessory's address as
 * connected; otherwise mIsConnectPending is set, and the profile listener retries when a proxy
 * arrives. The connect itself runs on a wakeful executor after a fixed delay, and each scheduling
 * first cancels any earlier delayed connect. Unbonded or different devices go to the bonder
 * instead, and a bond requested while Bluetooth is off waits in mPendingBondAddress until the
 * adapter turns on.
 */
package com.velnenor.hdl.core.accessory;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.nfc.NfcAdapter;

import com.velnenor.hdl.core.accessory.bluetooth.BluetoothBonder;
import com.velnenor.hdl.core.accessory.bluetooth.BluetoothController;
import com.velnenor.hdl.core.accessory.dummy.DummyAccessory;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.core.utils.WakefulExecutor;

public class AccessoryController<T> implements AccessoryListener<T>, AccessoryProvider<T>,
        BluetoothController.BluetoothAdapterStateListener {

    public static final String FEATURE_NAME = "hdl_feature_accessory";

    private static final Class<AccessoryController> LOG_TAG = AccessoryController.class;

    /**
     * Delay of 3000 ms (3 s) between both profiles being seen as connected and the accessory's
     * connect call.
     */
    private static final int INITIAL_CONNECT_DELAY_MILLIS = 3000;

    private final AccessoryProvider<T> mAccessoryProvider;
    private final BluetoothController mBtController;
    private final BluetoothBonder mBluetoothBonder;

    /**
     * Starts as the provider's last accessory; onNewAccessory closes it and replaces it. Every
     * address check in this class compares against it.
     */
    private Accessory<T> mCurrentAccessory;
    private WakefulExecutor mWakefulExecutor;

    /**
     * Headset profile proxy, set and cleared by mProfileListener; null until the headset service
     * connects.
     */
    private BluetoothHeadset mBluetoothHeadset;

    /**
     * A2DP profile proxy, managed the same way as the headset proxy.
     */
    private BluetoothA2dp mBluetoothA2dp;

    /**
     * Address to bond once Bluetooth turns on; set when an NFC touch names a new device while the
     * adapter is off, and cleared when bonding starts.
     */
    private String mPendingBondAddress;

    /**
     * True when a connect was asked for but the two profiles did not both report the accessory;
     * connectPending consumes it.
     */
    private boolean mIsConnectPending = false;

    private final ServiceStarter mAccessoryServiceStarter;

    public AccessoryController(Context context, BluetoothController btController,
            BluetoothBonder btBonder, AccessoryProvider<T> accessoryProvider,
            ServiceStarter serviceStarter) {
        mWakefulExecutor = WakefulExecutor.create(context, getClass().getSimpleName());
        mBtController = btController;
        mBluetoothBonder = btBonder;
        mAccessoryProvider = accessoryProvider;
        mAccessoryServiceStarter = serviceStarter;
        mCurrentAccessory = mAccessoryProvider.getLastAccessory();
        // The controller listens to its own provider so that it can swap accessories, and it
        // listens to the adapter controller to react to Bluetooth turning on or off.
        mAccessoryProvider.registerAccessoryListener(this);
        mBtController.registerBluetoothAdapterStateListener(this);

        // Both proxies arrive asynchronously through mProfileListener; until then the is*Connected
        // checks return false and connects stay pending.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.getProfileProxy(context, mProfileListener, BluetoothProfile.HEADSET);
        adapter.getProfileProxy(context, mProfileListener, BluetoothProfile.A2DP);
    }

    /**
     * The same Runnable instance is used to schedule and to cancel, so cancelDelayedExecutions can
     * match the queued task.
     */
    private Runnable mDelayedConnectRunnable = new Runnable() {
        @Override
        public void run() {
            HostAppLog.d(LOG_TAG, "Call CurrentAccessory.connect");
            mCurrentAccessory.connect();
        }
    };

    /**
     * There are three outcomes. If the accessory is already connected, the pending flag is
     * cleared. If both profiles report it, the delayed connect is rescheduled. Otherwise the
     * connect is marked pending so that mProfileListener can retry it.
     */
    private void connectCurrentAccessory() {
        HostAppLog.d(LOG_TAG, "connectCurrentAccessory accessory:" + mCurrentAccessory.getClass().getName());
        if (mCurrentAccessory.isConnected()) {
            HostAppLog.d(LOG_TAG, "connectCurrentAccessory Accessory already connected");
            mIsConnectPending = false;
            return;
        }

        if (isHeadsetConnected() && isA2dpConnected()) {
            HostAppLog.d(LOG_TAG, "connectCurrentAccessory Profiles are connected.");
            mWakefulExecutor.cancelDelayedExecutions(mDelayedConnectRunnable);
            mWakefulExecutor.executeDelayed(mDelayedConnectRunnable, INITIAL_CONNECT_DELAY_MILLIS);
            mIsConnectPending = false;
        } else {
            mIsConnectPending = true;
        }
    }

    /**
     * This is the retry path from the profile listener. It schedules the delayed connect only if a
     * connect is pending, the accessory is still disconnected and both profiles now report its
     * address.
     */
    private void connectPending() {
        HostAppLog.d(LOG_TAG, "connectPending");
        if (isHeadsetConnected() && isA2dpConnected()
                && !mCurrentAccessory.isConnected() && mIsConnectPending) {
            mWakefulExecutor.cancelDelayedExecutions(mDelayedConnectRunnable);
            mWakefulExecutor.executeDelayed(mDelayedConnectRunnable, INITIAL_CONNECT_DELAY_MILLIS);
            mIsConnectPending = false;
        }
    }

    /**
     * This only logs whether enabling started; the bond or connect that needs Bluetooth happens in
     * onBluetoothEnabled.
     */
    private void enableBluetooth() {
        if (mBtController.enableAdapter()) {
            HostAppLog.d(LOG_TAG, "Enabling BT...");
        } else {
            HostAppLog.d(LOG_TAG, "Failed enabling BT.");
        }
    }

    /**
     * Walks the A2DP proxy's connected devices and returns true on the first one whose address
     * matches the current accessory.
     */
    private boolean isA2dpConnected() {
        if (mBluetoothA2dp == null) {
            HostAppLog.d(LOG_TAG, "isA2dpConnected false. proxy is null");
            return false;
        }

        for (BluetoothDevice bluetoothDevice : mBluetoothA2dp.getConnectedDevices()) {
            if (mCurrentAccessory.sameAddress(bluetoothDevice.getAddress())) {
                HostAppLog.d(LOG_TAG, "isA2dpConnected true");
                return true;
            }
        }
        HostAppLog.d(LOG_TAG, "isA2dpConnected false");
        return false;
    }

    /**
     * Same check as isA2dpConnected, done against the headset proxy.
     */
    private boolean isHeadsetConnected() {
        if (mBluetoothHeadset == null) {
            HostAppLog.d(LOG_TAG, "isHeadsetConnected false. proxy is null");
            return false;
        }

        for (BluetoothDevice bluetoothDevice : mBluetoothHeadset.getConnectedDevices()) {
            if (mCurrentAccessory.sameAddress(bluetoothDevice.getAddress())) {
                HostAppLog.d(LOG_TAG, "isHeadsetConnected true");
                return true;
            }
        }
        HostAppLog.d(LOG_TAG, "isHeadsetConnected false");
        return false;
    }

    /**
     * Attempts to connect to provided accessory address. Only able to initiate
     * bonding for a new device.
     *
     * @param accessoryAddress the address of the accessory to connect to.
     */
    public void connect(String accessoryAddress) {
        HostAppLog.d(LOG_TAG, "connect: " + accessoryAddress);
        // Any address that is unbonded or differs from the current accessory goes to the bonder;
        // only a bonded address of the current accessory is connected directly.
        if (!mBluetoothBonder.isBonded(accessoryAddress)
                || !mCurrentAccessory.sameAddress(accessoryAddress)) {
            mBluetoothBonder.bond(accessoryAddress);
        } else {
            connectCurrentAccessory();
        }
    }

    /**
     * Closes both profile proxies, cancels a pending delayed connect and unregisters from the
     * accessory provider and the Bluetooth controller.
     */
    public void dispose() {
        HostAppLog.d(LOG_TAG, "dispose");
        // The delayed connect is cancelled first, so it cannot call connect after teardown.
        mWakefulExecutor.cancelDelayedExecutions(mDelayedConnectRunnable);
        mIsConnectPending = false;
        mAccessoryProvider.unregisterAccessoryListener(this);
        mBtController.unregisterBluetoothAdapterStateListener(this);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Releases the two profile proxies requested in the constructor.
        adapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
        adapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
    }

    // ----------------- Accessory Provider -----------------

    @Override
    public Accessory<T> getLastAccessory() {
        return mCurrentAccessory;
    }

    // ----------------- BluetoothAdapterStateListener -----------------

    @Override
    public void onBluetoothDisabled() {
        HostAppLog.d(LOG_TAG, "BT turning off.");
        // Drops any pending connect and closes the accessory connection; onBluetoothEnabled
        // reconnects later.
        mIsConnectPending = false;
        mCurrentAccessory.close();
    }

    @Override
    public void onBluetoothEnabled() {
        HostAppLog.d(LOG_TAG, "BT turning on.");
        // A bond left by an NFC touch takes priority over reconnecting the current accessory, and
        // the address is cleared so the bond is only started once.
        if (mPendingBondAddress != null) {
            HostAppLog.d(LOG_TAG, "Bluetooth was enabled. Pending bond found, bonding...");
            mBluetoothBonder.bond(mPendingBondAddress);
            mPendingBondAddress = null;
        } else {
            HostAppLog.d(LOG_TAG, "Bluetooth was enabled. No pending bond found, connecting...");
            connectCurrentAccessory();
        }
    }

    public void onAccessoryNfcTouch(String address, String name) {
        HostAppLog.d(LOG_TAG, "Accessory touched: %s.", address);
        // The accessory service is started on every touch, before any address check.
        mAccessoryServiceStarter.start(NfcAdapter.ACTION_NDEF_DISCOVERED);
        /*
         * A bond could already be in progress or established for a device with
         * provided address. There is no need to do anything if it's already connected.
         */
        if (mCurrentAccessory.sameAddress(address)) {
            // For the current accessory: if it is already connected, nothing happens. If Bluetooth
            // is on, it bonds when unbonded and connects otherwise. If Bluetooth is off, this only
            // enables it.
            if (!mCurrentAccessory.isConnected()) {
                if (mBtController.isEnabled()) {
                    if (!mBluetoothBonder.isBonded(address)) {
                        mBluetoothBonder.bond(address, name);
                    } else {
                        connectCurrentAccessory();
                    }
                } else {
                    // No pending bond is stored on this path, so onBluetoothEnabled falls through
                    // to connectCurrentAccessory.
                    enableBluetooth();
                }
            }
        } else {
            // A different device is bonded with its name right away, or its address is kept for
            // bonding after Bluetooth turns on.
            if (mBtController.isEnabled()) {
                mBluetoothBonder.bond(address, name);
            } else {
                mPendingBondAddress = address;
                enableBluetooth();
            }
        }
    }

    // ----------------- Controller lifecycle -----------------

    /*
     * Keeps references to the bluetooth profile proxies so that connected
     * devices can be checked.
     */
    private final BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceDisconnected(int profile) {
            // Clearing the proxy makes the matching is*Connected check return false until the
            // service connects again.
            if (profile == BluetoothProfile.HEADSET) {
                HostAppLog.d(LOG_TAG, "onServiceDisconnected: HEADSET");
                mBluetoothHeadset = null;
            } else if (profile == BluetoothProfile.A2DP) {
                HostAppLog.d(LOG_TAG, "onServiceDisconnected: A2DP");
                mBluetoothA2dp = null;
            }
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                HostAppLog.d(LOG_TAG, "onServiceConnected: HEADSET");
                mBluetoothHeadset = (BluetoothHeadset) proxy;
            } else if (profile == BluetoothProfile.A2DP) {
                HostAppLog.d(LOG_TAG, "onServiceConnected: A2DP");
                mBluetoothA2dp = (BluetoothA2dp) proxy;
            } else {
                // Other profiles are ignored and do not trigger a pending connect.
                return;
            }
            // The new proxy may complete the pair of profiles that a pending connect was waiting
            // for.
            connectPending();
        }
    };

    @Override
    public void onNewAccessory(Accessory<T> newAccessory) {
        HostAppLog.d(LOG_TAG, "onNewAccessory");
        // The previous accessory is closed before it is replaced, and then a connect is attempted
        // for the new one.
        mCurrentAccessory.close();
        mCurrentAccessory = newAccessory;
        connectCurrentAccessory();
    }

    public void onAclConnected(String address) {
        HostAppLog.d(LOG_TAG, "onAclConnected: %s", address);
        // An ACL link from the current accessory starts the service and connects it if needed. A
        // link from another device is bonded only while the current accessory is a DummyAccessory;
        // otherwise it is ignored.
        if (mCurrentAccessory.sameAddress(address)) {
            mAccessoryServiceStarter.start(BluetoothDevice.ACTION_ACL_CONNECTED);
            if (!mCurrentAccessory.isConnected()) {
                connectCurrentAccessory();
            }
        } else {
            if (mCurrentAccessory instanceof DummyAccessory) {
                mAccessoryServiceStarter.start(BluetoothDevice.ACTION_ACL_CONNECTED);
                HostAppLog.d(LOG_TAG, "onAclConnected start bonding");
                mBluetoothBonder.bond(address);
            }
        }
    }

    @Override
    public void registerAccessoryListener(AccessoryListener<T> listener) {
        // Registration is forwarded to the wrapped provider, so these listeners receive its
        // onNewAccessory calls directly rather than through this controller.
        mAccessoryProvider.registerAccessoryListener(listener);
    }

    @Override
    public void unregisterAccessoryListener(AccessoryListener<T> listener) {
        mAccessoryProvider.unregisterAccessoryListener(listener);
    }

    /**
     * Disables/enables the receiver for bluetooth bond events.
     * 
     * @param disable <code>true</code> to disable the receiver, <code>false</code> to enable it.
     */
    public void setBondDisabled(boolean disable) {
        // Only switches the bonder's receiver on or off; bond calls made from this class are not
        // blocked by it.
        if (disable) {
            mBluetoothBonder.disableReceiver();
        } else {
            mBluetoothBonder.enableReceiver();
        }

    }
}
