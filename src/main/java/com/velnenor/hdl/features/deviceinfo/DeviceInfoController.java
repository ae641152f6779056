package com.velnenor.hdl.features.deviceinfo;

import com.velnenor.hdl.core.utils.ChangeNotifier;
import com.velnenor.hdl.core.utils.StickyChangeNotifier;
import com.velnenor.hdl.features.deviceinfo.data.DeviceInfo;
import com.velnenor.hdl.features.deviceinfo.data.UnknownDeviceInfo;

/**
 * Controller to manage Host Device Information.
 */
public class DeviceInfoController {

    /**
     * Unique feature name to identify DeviceInfoController in a FeatureCache.
     */
    public static final String FEATURE_NAME = "swap_feature_device_info";

    /**
     * The notifier is sticky, so a listener registered later still receives the latest device
     * info, starting with the unknown-device placeholder.
     */
    private final ChangeNotifier<DeviceInfo> mDeviceInfoNotifier;

    public final UnknownDeviceInfo UNKNOWN_DEVICE_INFO;

    public DeviceInfoController(UnknownDeviceInfo unknownDeviceInfo) {
        mDeviceInfoNotifier = new StickyChangeNotifier<DeviceInfo>();

        // Rejects null here; the notifier is created just above this check, so construction fails
        // after allocating it.
        if (unknownDeviceInfo == null) {
            throw new IllegalArgumentException("DeviceInfo must not be null");
        }
        UNKNOWN_DEVICE_INFO = unknownDeviceInfo;
        // Seeds the sticky notifier so there is always a current value, even before any host
        // device has been read.
        mDeviceInfoNotifier.notifyChange(UNKNOWN_DEVICE_INFO);
    }

    /**
     * Subscribe to device info updates.
     *
     * @param listener Listener listen to device info information.
     */
    public void registerListener(DeviceInfoListener listener) {
        mDeviceInfoNotifier.addListener(listener);
    }

    /**
     * Unsubscribe from device info updates.
     *
     * @param listener Listener that listen to device info information.
     */
    public void unregisterListener(DeviceInfoListener listener) {
        mDeviceInfoNotifier.removeListener(listener);
    }

    /**
     * Will update the device info data with the latest data read for a host device.
     *
     * @param deviceInfo The latest data read for a host device.
     */
    public void updateDeviceInfo(DeviceInfo deviceInfo) {
        // Null is rejected so listeners never receive a null DeviceInfo; use UNKNOWN_DEVICE_INFO
        // to signal an unidentified device.
        if (deviceInfo == null) {
            throw new IllegalArgumentException("DeviceInfo must not be null");
        }
        mDeviceInfoNotifier.notifyChange(deviceInfo);
    }
}
