package com.velnenor.hostapp.xea20.data.command;

/**
 * Enumeration of DataSetupCommand Identifiers.
 */
public enum DataSetupCommand {

    /**
     * Starts DataSetup when the smart phone is charging and it disconnects the Bluetooth.
     */
    POWER_CONNECTED_AND_BT_DISCONNECTED_START,

    /**
     * Starts DataSetup when launching XEA2.0.
     */
    LAUNCH_APP_UPDATE_CHECK_START,

    /**
     * Starts DataSetup when a user opens the DataUpdateSettings.
     */
    UI_UPDATE_CHECK_START,

    /**
     * Starts DataSetup when a user selects 'Update' in the DataUpdateSettings.
     */
    UI_DOWNLOAD_AND_UPDATE_START,

    /**
     * Forced to stop DataSetup.
     */
    FORCE_STOP,

    /**
     * Stops DataSetup when the smart phone connects the Bluetooth.
     */
    STOP_BACKGROUND_UPDATE,

    /**
     * Selects a fallback language when DataSetup is running.
     */
    SELECT_FALLBACK_LANGUAGE;
}
