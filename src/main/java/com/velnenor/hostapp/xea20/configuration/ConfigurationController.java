package com.velnenor.hostapp.xea20.configuration;

import com.velnenor.hdl.core.accessory.AccessoryControllerConfiguration;
import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Thin wrapper that forwards connection settings to the accessory controller configuration given
 * at construction; that configuration must not be null.
 */
public class ConfigurationController {

    public static final String FEATURE_NAME = "hostapp_feature_configuration";
    private static final Class<ConfigurationController> LOG_TAG = ConfigurationController.class;
    private AccessoryControllerConfiguration mConfiguration;

    public ConfigurationController(AccessoryControllerConfiguration config) {
        mConfiguration = config;
    }

    /**
     *  Set the configuration specific to the connection of the current accessory
     *
     *  @param enabled true to enable connection, false to disable.
     */
    public void setConnectionEnabled(boolean enabled) {
        // Logs before forwarding so the request shows up even if the configuration call throws.
        HostAppLog.d(LOG_TAG, "setConnectionEnabled isEnabled:" + enabled);
        mConfiguration.setConnectionEnabled(enabled);
    }
}
