package com.velnenor.hdl.features.battery;

import com.velnenor.hdl.core.utils.ChangeListener;

/**
 * Listener interface for charger connection related events.
 */
public interface ChargerConnectionListener extends ChangeListener<Boolean> { }
