package com.velnenor.hdl.features.anytimetalk.voice;

/**
 * Interface definition for a provider of the device state.
 */
public interface StateProvider {

    /**
     * Indicates whether the device is worn.
     *
     * @return true if the device is worn; false if it is not worn.
     */
    boolean isWearing();
}
