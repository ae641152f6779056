package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' {@code UiSettings}: the map's own controls; the stand-in map draws
 * none, so the settings are only kept.
 */
public final class UiSettings {

    private boolean mMapToolbarEnabled = true;

    UiSettings() {
    }

    /**
     * Sets whether the map shows its toolbar (directions, open in Maps).
     */
    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }
}
