/*
 * Declares no members of its own; SdicAccessory calls isConnectionEnabled on it.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic;

import com.velnenor.hdl.core.accessory.AccessoryControllerConfiguration;

public interface SdicAccessoryControllerConfiguration extends AccessoryControllerConfiguration {

}
