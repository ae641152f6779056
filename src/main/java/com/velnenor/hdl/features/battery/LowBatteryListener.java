package com.velnenor.hdl.features.battery;

import com.velnenor.hdl.core.utils.ChangeListener;

/**
 * Listener interface for low battery related events.
 */
public interface LowBatteryListener extends ChangeListener<Boolean> { }
