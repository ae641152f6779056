/*
 * Keeps a DeviceInfoController filled with the connected accessory's Bluetooth name and two
 * firmware versions. While enabled, a GetFirmwareVersionRequest is posted to the last accessory in
 * four cases: on enable, on an NFMI connection change (registered only for SdicAccessory), on a
 * name-changed broadcast for that accessory's address, and on a left or right wear event while
 * either stored version is missing or "Unknown". A successful two-part reply stores the versions,
 * then on the main thread builds a Xea20DevicePartVersion with the current device name and hands
 * it to the controller. disable removes every registration and pushes null versions.
 */
package com.velnenor.hostapp.xea20.features.bridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velnenor.device.ResultCode;
import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryMessageListener;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.SdicAccessory;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.GetFirmwareVersionRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.UserActionDetectedEvent;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicFirmwareVersionRequestCallback;
import com.velnenor.hdl.core.accessory.command.Command;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoController;
import com.velnenor.hdl.features.deviceinfo.data.DeviceInfoFactory;
import com.velnenor.hdl.features.deviceinfo.data.DevicePartVersion;
import com.velnenor.hostapp.xea20.connection.ConnectionController;
import com.velnenor.hostapp.xea20.deviceinfo.data.Xea20DevicePartVersion;

import java.util.TreeSet;

public class DeviceInfoFeatureBridge implements AccessoryFeatureBridge,
        ConnectionController.NfmiConnectionChangeListener {

    /**
     * Serves as both the starting value of the version fields and a marker that hasInvalidVersion
     * treats as not yet known.
     */
    private static final String FW_VERSION_UNKNOWN = "Unknown";

    private final static Class<DeviceInfoFeatureBridge> LOG_TAG = DeviceInfoFeatureBridge.class;

    private final AccessoryController<Command> mAccessoryController;

    private final DeviceInfoController mDeviceController;

    /**
     * updateController posts here so that the Bluetooth name lookup and the controller update run
     * on the main thread, whatever thread delivers the firmware reply.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private boolean mIsEnabled;

    /**
     * Serialises enable and disable. postVersionRequest is a synchronized method, so it locks the
     * instance rather than this object.
     */
    private final Object mLock = new Object();

    /**
     * Master holds the right-side version and slave holds the left, following the argument order
     * in the firmware reply handler.
     */
    private String mLastMasterVersion = FW_VERSION_UNKNOWN;
    private String mLastSlaveVersion = FW_VERSION_UNKNOWN;

    private final Context mContext;

    private final AccessoryMessageListener<Command> mVersionHandler = new AccessoryMessageListener<Command>() {

        @Override
        public void onMessageReceived(Command command) {
            HostAppLog.d(LOG_TAG, "type :" + command);
            if (command instanceof UserActionDetectedEvent) {
                UserActionDetectedEvent e = (UserActionDetectedEvent) command;
                // Only wear events matter here. They act as retry points when an earlier request
                // left a version unknown.
                switch (e.type) {
                    case RightWear:
                    case LeftWear:
                        // For example, master "1.0" with slave "Unknown" gives true and a new
                        // request is posted. With two real versions, nothing is posted.
                        if (hasInvalidVersion() && mIsEnabled) {
                            postVersionRequest();
                        }
                        break;

                    default:
                        break;
                }
            }
        }

    };

    public DeviceInfoFeatureBridge(DeviceInfoController deviceInfoController,
            AccessoryController<Command> accessoryController, Context context) {
        mDeviceController = deviceInfoController;
        mAccessoryController = accessoryController;
        mContext = context;
    }

    /**
     * Builds the name from the adapter's remote device for the accessory's address string. It
     * returns "" when the accessory has no address.
     */
    private String getDeviceName() {
        AccessoryAddress address = mAccessoryController.getLastAccessory().getAddress();
        if (address == null)
            return "";
        BluetoothManager bm = (BluetoothManager) mContext
                .getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter ba = bm.getAdapter();
        BluetoothDevice device = ba.getRemoteDevice(address.toString());
        return device.getName();
    }

    private boolean hasInvalidVersion() {
        // Null counts as empty for TextUtils.isEmpty, so the nulls written by disable also read as
        // invalid. A new enable therefore still retries on wear events.
        return TextUtils.isEmpty(mLastMasterVersion) || TextUtils.isEmpty(mLastSlaveVersion)
                || FW_VERSION_UNKNOWN.equals(mLastMasterVersion)
                || FW_VERSION_UNKNOWN.equals(mLastSlaveVersion);
    }

    private synchronized void postVersionRequest() {
        Accessory<Command> accessory = mAccessoryController.getLastAccessory();
        // With no last accessory yet, no request is posted, and a later trigger must try again.
        if (accessory == null) {
            HostAppLog.d(LOG_TAG, "postVersionRequest accessory is null");
            return;
        }

        HostAppLog.d(LOG_TAG, "postVersionRequest SDIC");
        accessory.post(new GetFirmwareVersionRequest(new SdicFirmwareVersionRequestCallback() {

            @Override
            public void onGetFirmware(ResultCode result, String version) {
                HostAppLog.e(LOG_TAG, "onGetFirmware result:%s, version:%s", result, version);
            }

            @Override
            public void onGetFirmware(ResultCode result, String leftVersion, String rightVersion) {
                HostAppLog.d(LOG_TAG, "onGetFirmware result:%s, leftVersion:%s, rightVersion:%s",
                        result, leftVersion, rightVersion);
                // A failed reply leaves the stored versions as they were. Unknown values therefore
                // keep wear events requesting again.
                if (result == ResultCode.Success) {
                    updateController(rightVersion, leftVersion);
                }
            }
        }));
    }

    /**
     * Must be paired with unregisterNameChangedReceiver, because Android's unregisterReceiver
     * throws IllegalArgumentException for a receiver that is not registered.
     */
    private void registerNameChangedReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
        mContext.registerReceiver(mNameChangedReceiver, filter );
    }

    private void registerNfmiConnectionStateListener() {
        Accessory<Command> accessory = mAccessoryController.getLastAccessory();
        if (accessory instanceof SdicAccessory) {
            // The connection feature is looked up by its key on every call and cast to
            // ConnectionController, so that key must resolve to one.
            ConnectionController connectionController = (ConnectionController) Feature.get("hostapp_feature_connection", mContext);
            connectionController.registerNfmiConnectionNotifer(this);
        } else {
            HostAppLog.d(LOG_TAG, "registerNfmiConnectionStateListener: this accessory does not use sdic lib.");
        }
    }

    private void registerVersionNotifications() {
        if (mAccessoryController != null) {
            Accessory<Command> accessory = mAccessoryController.getLastAccessory();
            // Attaches the listener to whichever accessory is the last one at enable time.
            accessory.registerMessageListener(mVersionHandler);
        }
    }

    private void unregisterNameChangedReceiver() {
        mContext.unregisterReceiver(mNameChangedReceiver);
    }

    private void unregisterNfmiConnectionStateListener() {
        Accessory<Command> accessory = mAccessoryController.getLastAccessory();
        if (accessory instanceof SdicAccessory) {
            ConnectionController connectionController = (ConnectionController) Feature.get("hostapp_feature_connection", mContext);
            connectionController.unregisterNfmiConnectionNotifer(this);
        } else {
            HostAppLog.d(LOG_TAG, "unregisterNfmiConnectionStateListener: this accessory does not use sdic lib.");
        }
    }

    private void unregisterVersionNotifications() {
        if (mAccessoryController != null) {
            Accessory<Command> accessory = mAccessoryController.getLastAccessory();
            accessory.unregisterMessageListener(mVersionHandler);
        }
    }

    /**
     * Fields are written on the caller's thread before posting. The runnable uses the final
     * parameters, so it still shows this call's values if another call changes the fields first.
     */
    private void updateController(final String masterVersion, final String slaveVersion) {
        mLastMasterVersion = masterVersion;
        mLastSlaveVersion = slaveVersion;
        mMainHandler.post(new Runnable() {

            @Override
            public void run() {
                // The device name is read when the runnable runs, so a name change between request
                // and reply is picked up.
                DevicePartVersion deviceVersion = new Xea20DevicePartVersion(getDeviceName(), masterVersion, slaveVersion);
                HostAppLog.d(LOG_TAG, "DeviceName:%s MasterVersion:%s SlaveVersion:%s", deviceVersion.getName(), deviceVersion.getMasterVersion(), deviceVersion.getSlaveVersion());

                // A TreeSet orders its elements with compareTo, so DevicePartVersion instances
                // must be Comparable even for this single element.
                TreeSet<DevicePartVersion> deviceVersions = new TreeSet<DevicePartVersion>();
                deviceVersions.add(deviceVersion);

                mDeviceController.updateDeviceInfo(DeviceInfoFactory.createDeviceInfoForKnownDevice(deviceVersions));
            }
        });
    }

    @Override
    public void disable() {
        synchronized (mLock) {
            if (mIsEnabled) {
                mIsEnabled = false;
                unregisterVersionNotifications();
                unregisterNameChangedReceiver();
                unregisterNfmiConnectionStateListener();
                // Pushes empty versions to the controller and resets the fields to null, so stale
                // versions do not remain after disabling.
                updateController(null, null);
            }
        }
    }

    @Override
    public void enable() {
        synchronized (mLock) {
            if (!mIsEnabled) {
                mIsEnabled = true;
                registerVersionNotifications();
                registerNameChangedReceiver();
                registerNfmiConnectionStateListener();
                // Requests right away instead of waiting for a wear, connection or name event.
                postVersionRequest();
            }
        }
    }

    @Override
    public void onChange(Boolean connected) {
        HostAppLog.d(LOG_TAG, "onChange: isConnected=" + connected);
        postVersionRequest();
    }
    private final BroadcastReceiver mNameChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits the action, so this check only rejects null or unexpected
            // input.
            if ((context == null) || (intent == null)
                    || !BluetoothDevice.ACTION_NAME_CHANGED.equals(intent.getAction())) {
                return;
            }

            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            AccessoryAddress address = mAccessoryController.getLastAccessory().getAddress();
            // Ignores name changes for other devices by comparing the broadcast device's address
            // with the accessory address string.
            if ((address == null) || !device.getAddress().equals(address.toString())) {
                return;
            }

            // The new name is only logged. The shown name comes from getDeviceName after the
            // firmware reply succeeds, so a failed request leaves the old name in the controller.
            String extraDeviceName = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
            HostAppLog.d(LOG_TAG, "extraDeviceName: " + extraDeviceName);
            postVersionRequest();
        }
    };

}
