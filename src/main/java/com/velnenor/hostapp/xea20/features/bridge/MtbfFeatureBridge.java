/*
 * Reports accessory reliability data to the MTBF controller whenever device information changes
 * while the bridge is enabled. The device-info listener keeps the first version from the reported
 * set in mFirmwareVersion. It checks that this version's master part is valid and not below
 * AVAILABLE_VERSION, and if so posts a last-crash-log request to the last accessory. A successful
 * reply reaches handleLastCrashLogResponse, which sends status info, plus crash info when a log is
 * present, tagged with the stored versions and the accessory address. enable and disable add and
 * remove that one listener, and mIsEnabled makes repeated calls no-ops.
 */
package com.velnenor.hostapp.xea20.features.bridge;

import android.text.TextUtils;

import com.velnenor.device.ResultCode;
import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.SdicAccessory;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.GetLastCrashLogRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGetLastCrashLogRequestCallback;
import com.velnenor.hdl.core.accessory.command.Command;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoController;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoListener;
import com.velnenor.hdl.features.deviceinfo.data.DeviceInfo;
import com.velnenor.hdl.features.deviceinfo.data.DevicePartVersion;
import com.velnenor.hostapp.xea20.deviceinfo.data.Xea20DevicePartVersion;
import com.velnenor.hostapp.xea20.mtbf.MtbfController;

import java.util.Set;

/**
 * The MtbfFeatureBridge class for feature controlling.
 */
public class MtbfFeatureBridge implements AccessoryFeatureBridge {

    private static final Class<MtbfFeatureBridge>
            LOG_TAG = MtbfFeatureBridge.class;
    /**
     * Lowest master version that gets the crash-log request; it is compared through
     * Xea20DevicePartVersion in isSdicCrashCommandAvailable.
     */
    private static final String AVAILABLE_VERSION = "0.0.30";

    private AccessoryController<Command> mAccessoryController;
    private DeviceInfoController mDeviceInfoController;
    /**
     * Written on each device-info change and read later when the crash-log reply arrives, so the
     * reply is reported with whatever version was stored at that moment.
     */
    private DevicePartVersion mFirmwareVersion;
    private MtbfController mMtbfController;

    private boolean mIsEnabled;

    private final DeviceInfoListener mDeviceInfoListener = new DeviceInfoListener() {
        // Builds a callback that ignores any non-success result, then posts the request to the
        // accessory; the reply arrives later through the callback, not from this call.
        private void SdicLastCrashLogRequest(SdicAccessory accessory) {
            SdicGetLastCrashLogRequestCallback callback =
                    new SdicGetLastCrashLogRequestCallback() {
                        @Override
                        public void onGetLastCrashLog(ResultCode resultCode,
                                String lastCrashLog) {
                            if (resultCode == ResultCode.Success) {
                                handleLastCrashLogResponse(lastCrashLog);
                            }
                        }
                    };
            accessory.post(new GetLastCrashLogRequest(callback));
        }

        @Override
        public void onChange(DeviceInfo deviceInfo) {
            Set<DevicePartVersion> hardwareVersions = deviceInfo.getVersions();

            // A null or empty version set leaves the stored version untouched and sends no
            // request.
            if ((hardwareVersions != null) && (hardwareVersions.size() > 0)) {
                DevicePartVersion[] hardwareArray = new DevicePartVersion[hardwareVersions.size()];
                hardwareArray = hardwareVersions.toArray(hardwareArray);
                // Takes whichever element the set's iterator yields first.
                mFirmwareVersion = hardwareArray[0];
                Accessory<Command> accessory = mAccessoryController.getLastAccessory();
                if (isSdicCrashCommandAvailable(mFirmwareVersion)) {
                    SdicLastCrashLogRequest((SdicAccessory) accessory);
                }
            }
        }
    };

    private void handleLastCrashLogResponse(String lastCrashLog) {
        // The serial number falls back to an empty string when the last accessory has no address;
        // otherwise it is the address's string form.
        String serialNumber = "";
        Accessory<Command> lastAccessory = mAccessoryController.getLastAccessory();
        AccessoryAddress accessoryAddress = lastAccessory.getAddress();
        if (accessoryAddress != null) {
            serialNumber = accessoryAddress.toString();
        }
        String masterVersion = mFirmwareVersion.getMasterVersion();
        String slaveVersion = mFirmwareVersion.getSlaveVersion();
        // Status info is sent on every successful reply, crash info only when the log text is
        // neither null nor empty.
        mMtbfController.sendAccessoryStatusInfo(masterVersion, slaveVersion, serialNumber);
        if (!TextUtils.isEmpty(lastCrashLog)) {
            mMtbfController.sendAccessoryCrashInfo(masterVersion, slaveVersion,
                    serialNumber, lastCrashLog);
        }
    }

    private boolean isSdicCrashCommandAvailable(DevicePartVersion currentVersion) {
        boolean isAvailable = true;
        HostAppLog.w(LOG_TAG, "isSdicCrashCommandAvailable: currentVersion=" + currentVersion);
        String currentMasterVersion = currentVersion.getMasterVersion();
        boolean isValidFirmwareVersion = Xea20DevicePartVersion
                .validateFirmwareVersion(currentMasterVersion);
        Xea20DevicePartVersion devicePartVersion =
                new Xea20DevicePartVersion(
                        currentVersion.getName(), AVAILABLE_VERSION, "0.0.0");
        // Availability needs both a master version that passes validation and a reference part,
        // built with the same name and AVAILABLE_VERSION, that does not compare greater than the
        // current version; either failure logs a warning and returns false.
        if (!isValidFirmwareVersion || devicePartVersion.compareTo(currentVersion) > 0) {
            HostAppLog.w(LOG_TAG, "isSdicCrashCommandAvailable: You must upload "
                    + "report in version " + AVAILABLE_VERSION + " or higher. ");
            isAvailable = false;
        }
        return isAvailable;
    }

    /**
     * Constructs a MtbfFeatureBridge instance.
     *
     * @param accessoryController accessory controller
     * @param deviceInfoController DeviceInfo Controller
     * @param mtbfController mtbf controller
     */
    public MtbfFeatureBridge(
            AccessoryController<Command> accessoryController,
            DeviceInfoController deviceInfoController,
            MtbfController mtbfController) {
        mAccessoryController = accessoryController;
        mDeviceInfoController = deviceInfoController;
        mMtbfController = mtbfController;
    }


    @Override
    public void disable() {
        // The flag keeps the listener registered at most once, and disable before any enable does
        // nothing.
        if (mIsEnabled) {
            mIsEnabled = false;
            mDeviceInfoController.unregisterListener(mDeviceInfoListener);
        }
    }

    @Override
    public void enable() {
        if (!mIsEnabled) {
            mIsEnabled = true;
            mDeviceInfoController.registerListener(mDeviceInfoListener);
        }
    }
}
