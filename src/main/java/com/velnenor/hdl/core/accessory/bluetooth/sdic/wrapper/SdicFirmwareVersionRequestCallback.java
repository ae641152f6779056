package com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper;

import com.velnenor.device.FirmwareListener;
import com.velnenor.device.ResultCode;
import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Listener for receiving the version of the firmware currently used by the accessory, either as
 * a single version or as separate left and right versions.
 */
public abstract class SdicFirmwareVersionRequestCallback implements FirmwareListener {

    /**
     * Tag for the log lines of both firmware version callbacks.
     */
    private static final Class<SdicFirmwareVersionRequestCallback> LOG_TAG = SdicFirmwareVersionRequestCallback.class;

    /**
     * Handed on so version results are logged first; both overloads forward to the matching
     * subclass method with the same arguments.
     */
    final FirmwareListener sdicCallback = new FirmwareListener() {

        @Override
        public void onGetFirmware(ResultCode result, String version) {
            HostAppLog.d(LOG_TAG, "onGetFirmware: result:" + result + ", version=" + version);

            SdicFirmwareVersionRequestCallback.this.onGetFirmware(result, version);
        }

        // Used when left and right versions arrive separately rather than as one version.
        @Override
        public void onGetFirmware(ResultCode result, String leftVersion,
                String rightVersion) {
            HostAppLog.d(LOG_TAG, "onGetFirmware: result:" + result + ", leftVersion=" + leftVersion +
                    ", rightVersion=" + rightVersion);

            SdicFirmwareVersionRequestCallback.this.onGetFirmware(result, leftVersion, rightVersion);
        }
    };
}
