/*
 * Exposes the accessory connection on/off setting and the configured device names.
 */
package com.velnenor.hdl.core.accessory;

public interface AccessoryControllerConfiguration {

    boolean isConnectionEnabled();

    String[] getDeviceNames();

    void setConnectionEnabled(boolean enabled);

}
