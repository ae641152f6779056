/*
 * Listener type for BatteryLevel values published by BatteryController.
 */
package com.velnenor.hdl.features.battery;

import com.velnenor.hdl.core.utils.ChangeListener;

public interface BatteryLevelListener extends ChangeListener<BatteryLevel> { }
