/*
 * Reacts to NFC touches whose URI the tag matcher accepts by connecting to or disconnecting from
 * the accessory, named by the URI's host and last path segment. If Bluetooth is already on, it
 * acts at once and then releases its BluetoothController. Otherwise it registers for adapter state
 * changes, asks for the adapter to be enabled, and sets mIsNfcNeeded so that onBluetoothEnabled
 * performs the deferred action. The device name, the address and that flag are the state carried
 * from onNfcTouch to the adapter callbacks, and both callbacks unregister the listener and release
 * the controller.
 */
package com.velnenor.hostapp.xea20.accessory.connection;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velnenor.hdl.core.accessory.bluetooth.BluetoothController;
import com.velnenor.hdl.core.accessory.nfc.NfcTagMatcher;
import com.velnenor.hdl.core.accessory.nfc.NfcTouchListener;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xea20.connection.ConnectionController;

/**
 * Listener for NFC touch events that connects or disconnects the accessory,
 * enabling Bluetooth first when needed.
 */
public class Xea20NfcTouchListener<T> implements BluetoothController.BluetoothAdapterStateListener, NfcTouchListener {
    private final Context mContext;
    private final NfcTagMatcher mNfcTagMatcher;
    /**
     * A new controller is created on each matching touch. It is released either right after an
     * immediate action or in one of the adapter callbacks.
     */
    private BluetoothController mBluetoothController;
    private String mDeviceName;
    private String mDeviceAddress;
    private boolean mIsNfcNeeded;


    /**
     * Constructor
     * @param context The context
     * @param matcher The NFC tag matcher
     */
    public Xea20NfcTouchListener(final Context context, final NfcTagMatcher matcher) {
        mContext = context;
        mNfcTagMatcher = matcher;
    }

    /**
     * Toggles on the current connection state. For DISCONNECTED, it starts Xea20AccessoryService
     * with CONNECT_BY_NFC and both extras. For CONNECTED or INCOMPLETE_CONNECTION, it starts the
     * service with DISCONNECT_BY_NFC and no extras.
     */
    private void connectDevice(final Context context, final String deviceAddress, final String deviceName) {
        // The cast depends on the repository registering a ConnectionController under this same
        // key.
        final ConnectionController connectionController =
                (ConnectionController) Feature.get("hostapp_feature_connection", context);
        switch (connectionController.getConnectionState()) {
        case DISCONNECTED:
            final Intent connectIntent = new Intent(mContext, Xea20AccessoryService.class);
            connectIntent.setAction("com.velnenor.hostapp.xea20.CONNECT_BY_NFC");
            connectIntent.putExtra("extra_device_address", deviceAddress);
            connectIntent.putExtra("extra_device_name", deviceName);
            context.startService(connectIntent);
            break;
        case CONNECTED:
        case INCOMPLETE_CONNECTION:
            final Intent disconnectIntent = new Intent(mContext, Xea20AccessoryService.class);
            disconnectIntent.setAction("com.velnenor.hostapp.xea20.DISCONNECT_BY_NFC");
            context.startService(disconnectIntent);
            break;
        default:
            // Other states need no action.
            break;
        }
    }

    @Override
    public void onBluetoothDisabled() {
        // Bluetooth ended up off, so no connection attempt is made and the controller is released.
        mBluetoothController.unregisterBluetoothAdapterStateListener(this);
        mBluetoothController.release();
    }

    @Override
    public void onBluetoothEnabled() {
        // Only a touch that triggered enabling sets this flag, so an enable that did not come from
        // an NFC touch causes no action.
        if (mIsNfcNeeded) {
            connectDevice(mContext, mDeviceAddress, mDeviceName);
            mIsNfcNeeded = false;
        }
        mBluetoothController.unregisterBluetoothAdapterStateListener(this);
        mBluetoothController.release();
    }

    @Override
    public void onNfcTouch(final Uri uri) {
        if (mNfcTagMatcher.isMatch(uri)) {
            // For a matching URI whose host is "dev" and whose path ends in "/addr", the name
            // becomes "dev" and the address "addr". Both are kept in fields so that the deferred
            // path can use them.
            mDeviceName = uri.getHost();
            mDeviceAddress = uri.getLastPathSegment();
            mBluetoothController = new BluetoothController(mContext);
            if (!mBluetoothController.isEnabled()) {
                // Bluetooth is disabled. Enable it first.
                mBluetoothController.registerBluetoothAdapterStateListener(this);
                mBluetoothController.enableAdapter();
                // The flag is set after the enable request and read only in onBluetoothEnabled.
                mIsNfcNeeded = true; // connect once Bluetooth is enabled
            } else {
                connectDevice(mContext, mDeviceAddress, mDeviceName);
                mBluetoothController.release();
            }
        }
    }
}
