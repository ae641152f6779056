/*
 * Callbacks for when the accessory setting is turned off, or turned on with a device name and
 * address.
 */
package com.velnenor.hdl.core.accessory;

public interface AccessorySettingListener {

    void onSettingDisabled();

    void onSettingEnabled(String deviceName, String deviceAddress);

}
