package com.velnenor.hdl.features.deviceinfo;

import com.velnenor.hdl.core.utils.ChangeListener;
import com.velnenor.hdl.features.deviceinfo.data.DeviceInfo;

/**
 * Please use this interface to listen to Device Info actions.
 * Observer pattern is used.
 */
public interface DeviceInfoListener extends ChangeListener<DeviceInfo> {
}
