/*
 * Reports whether the device has NFC and whether it is switched on by delegating to a replaceable
 * INfcDeviceBehaviour. The default behaviour queries the platform NfcAdapter, and setBehaviour can
 * swap in another at any time.
 */
package com.velnenor.hdl.core.accessory.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;

/**
 * Wrapper class for NFC adapter/service
 *
 */
public class NfcDevice {

    private INfcDeviceBehaviour mBehaviour;

    public NfcDevice(INfcDeviceBehaviour behaviour) {
        mBehaviour = behaviour;
    }

    public static INfcDeviceBehaviour createDefault(Context context) {
        return new DefaultNfcDeviceBehaviour(context);
    }

    public enum NFCDeviceStatus {
        ENABLED, DISABLED, NO_DEVICE
    }

    public NFCDeviceStatus getDeviceStatus() {
        return mBehaviour.getDeviceStatus();
    }

    /**
     * Uses instanceof, so any DefaultNfcDeviceBehaviour counts as default, including one created
     * by createDefault with a different context.
     */
    public boolean isDefault() {
        return mBehaviour instanceof DefaultNfcDeviceBehaviour;
    }

    public void setBehaviour(INfcDeviceBehaviour behaviour) {
        mBehaviour = behaviour;
    }

    public interface INfcDeviceBehaviour {
        public NFCDeviceStatus getDeviceStatus();
    }

    public static class DefaultNfcDeviceBehaviour implements INfcDeviceBehaviour {

        private Context mContext;

        private DefaultNfcDeviceBehaviour(Context context) {
            mContext = context;
        }

        @Override
        public NFCDeviceStatus getDeviceStatus() {
            // Starts at NO_DEVICE, which stays the result when the platform returns no adapter;
            // otherwise the adapter's isEnabled chooses between ENABLED and DISABLED.
            NFCDeviceStatus deviceStatus = NFCDeviceStatus.NO_DEVICE;

            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
            if (nfcAdapter != null) {
                if (nfcAdapter.isEnabled()) {
                    deviceStatus = NFCDeviceStatus.ENABLED;
                } else {
                    deviceStatus = NFCDeviceStatus.DISABLED;
                }
            }
            return deviceStatus;
        }
    }
}
