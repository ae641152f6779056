package com.velnenor.hostapp.xea20.accessory.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.bluetooth.BluetoothController;
import com.velnenor.hdl.core.accessory.nfc.NfcController;
import com.velnenor.hdl.core.feature.Feature;

/**
 * Receiver for initiated NFC connections
 */
public class NfcRequestReceiver extends BroadcastReceiver implements
        BluetoothController.BluetoothAdapterStateListener {

    /**
     * Controller object for accessing the Bluetooth adapter.
     */
    private BluetoothController mBluetoothController;
    /**
     *  Variable indicating if the pairing request needs to be activated
     *  after the Bluetooth Adapter is turned on.
     */
    private boolean mIsNfcNeeded;

    /**
     * Variable containing the NFC payload data.
     */
    private byte[] mPayload;

    /**
     * Variable containing the Application Context.
     */
    private Context mAppContext;

    /**
     * Called and initiates the NFC receiving flow when receiving the request.
     * Turns on the Bluetooth adapter first if it is disabled.
     *
     * Will use the custom pair-request action defined in
     * {@link NfcActivity}.
     *
     * @param context The Context in which the receiver is running.
     * @param intent Custom intent action.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Receivers return quickly; the pairing work continues through the Bluetooth listener
        // after this method returns.
        if (context == null) {
            return;
        }

        mAppContext = context.getApplicationContext();
        final String action = intent.getAction();
        // Add more cases here as more actions are added to this BroadcastReceiver to support them.
        switch (action) {
            case NfcActivity.NFC_PAIR_REQUEST:
                // The payload may be null, which launchNfcOneTouch treats as a plain connect
                // request.
                mPayload = intent.getExtras().getByteArray(
                        NfcActivity.EXTRA_NFC_PAYLOAD);

                boolean nfcNeed = false;

                mBluetoothController = new BluetoothController(mAppContext);

                // When Bluetooth is off, the request is deferred until the adapter reports
                // enabled; the flag below marks that it is still pending.
                if (!mBluetoothController.isEnabled()) {
                    mBluetoothController.registerBluetoothAdapterStateListener(this);
                    mBluetoothController.enableAdapter();
                    nfcNeed = true;
                } else {
                    launchNfcOneTouch(mPayload, mAppContext);
                }
                mIsNfcNeeded = nfcNeed;
                break;
        }
    }

    /**
     * Passes the payload to the NFC controller when the last accessory is not
     * connected, otherwise connects the device.
     */
    public void launchNfcOneTouch(final byte[] payload, final Context context) {
        if (context == null) {
            return;
        }
        AccessoryController accessoryController = (AccessoryController) Feature.get(
                "hdl_feature_accessory", context);
        // A null payload or an already connected last accessory leads to a plain reconnect instead
        // of NFC pairing.
        if (payload == null || accessoryController.getLastAccessory().isConnected()) {

            Xea20AccessoryService.connectDevice(context);
        } else {
            final NfcController nfcControllerRunnable =
                    (NfcController) Feature.get("hostapp_nfc", context);

            nfcControllerRunnable.onNfcData(payload);
        }
    }

    /**
     * Will cleanup the Bluetooth controller and launch a NFC request if needed.
     */
    @Override
    public void onBluetoothEnabled() {
        // The flag is cleared after launching so a second enabled event cannot start pairing
        // again.
        if (mIsNfcNeeded) {
            launchNfcOneTouch(mPayload, mAppContext);
            mIsNfcNeeded = false;
        }
        // cleanup
        mBluetoothController.unregisterBluetoothAdapterStateListener(this);
        mBluetoothController.release();
    }

    /**
     * Will cleanup the Bluetooth controller if Bluetooth is disabled.
     */
    @Override
    public void onBluetoothDisabled() {
        // cleanup
        mBluetoothController.unregisterBluetoothAdapterStateListener(this);
        mBluetoothController.release();
    }

}
