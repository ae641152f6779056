package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' {@code OnMapReadyCallback}: told when a map can be used.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
