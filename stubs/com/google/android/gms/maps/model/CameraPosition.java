package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' {@code CameraPosition}: the point the map is centred on and its zoom
 * level.
 */
public final class CameraPosition {

    public final LatLng target;

    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
