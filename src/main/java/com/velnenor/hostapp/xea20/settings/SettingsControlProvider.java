package com.velnenor.hostapp.xea20.settings;

import com.velnenor.hostapp.xea20.settings.voice.VoiceEngine;

import java.util.List;

/**
 * Provide an interface for handling settings commands by the device.
 */
public interface SettingsControlProvider {
    /**
     * Whether the S-agent feature is available through this provider.
     */
    boolean isSagentAvailable();

    /**
     * This method updates the available voice engines on the phone.
     */
    void updateAvailableEngines();

    /**
     * This method instructs the device to set or clear out the clear phase setting
     *
     * @param isEnabled True if enabled this setting, false otherwise.
     */
    boolean setClearPhase(boolean isEnabled);

    boolean setFitVolumeEnvironment(boolean isEnabled);

    boolean setDynamicRangeControl(boolean isEnabled);

    boolean setA2dpCodec(String a2dpCodec);

    /**
     * Returns the voice engines the provider offers. The flag is passed through unchanged.
     */
    List<VoiceEngine> getAvailableVoiceEngines(boolean isEnabled);
}
