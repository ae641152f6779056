package com.google.android.gms.location;

/**
 * Stands in for Google Play services' {@code LocationSettingsStatusCodes}: the status code of a
 * settings check that the user cannot fix from a dialog.
 */
public final class LocationSettingsStatusCodes {

    /** The settings are not satisfied and cannot be changed from a dialog. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
