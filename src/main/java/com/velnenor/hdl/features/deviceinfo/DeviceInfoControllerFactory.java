package com.velnenor.hdl.features.deviceinfo;

import com.velnenor.hdl.features.deviceinfo.data.DeviceInfoFactory;
import com.velnenor.hdl.features.deviceinfo.data.UnknownDeviceInfo;

/**
 * Builds a controller whose initial, sticky value is an empty unknown-device info.
 */
public class DeviceInfoControllerFactory {

    /**
     * Creates a new instance of {@link DeviceInfoController} and prepares it with
     * default information.
     *
     * @return A new instance of {@link DeviceInfoController}.
     */
    public static DeviceInfoController createInstance() {
        // A fresh placeholder instance per controller, so controllers never share one.
        UnknownDeviceInfo deviceInfo = DeviceInfoFactory.createDeviceInfoForUnknownDevice();
        return new DeviceInfoController(deviceInfo);
    }
}
