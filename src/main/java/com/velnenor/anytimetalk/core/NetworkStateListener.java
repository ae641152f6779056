package com.velnenor.anytimetalk.core;

/**
 * Told when the device's network changes.
 */
public interface NetworkStateListener {
    /**
     * Notifies the new network type ({@link NetworkType#UNKNOWN} when disconnected).
     */
    void onNetworkStateChanged(NetworkType type);
}
