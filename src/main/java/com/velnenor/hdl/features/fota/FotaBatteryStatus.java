package com.velnenor.hdl.features.fota;

/**
 * A specific status of the battery, concerning the ability to run Fota.
 */
public enum FotaBatteryStatus {
    /**
     * The device battery is too low.
     */
    DEVICE_TOO_LOW,
    /**
     * The phone battery is too low.
     */
    PHONE_TOO_LOW,
    /**
     * Both host device and phone have sufficient battery capacity for Fota.
     */
    OK,
    /**
     * The battery status is unknown.
     */
    UNKNOWN
}
