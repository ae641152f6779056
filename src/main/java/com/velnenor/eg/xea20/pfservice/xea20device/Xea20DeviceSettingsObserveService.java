package com.velnenor.eg.xea20.pfservice.xea20device;

/**
 * Settings observe service I/F
 */
public interface Xea20DeviceSettingsObserveService {

    /**
     * Interface for request handling from the service side
     */
    interface RequestHandler {
        /**
         * Get sound mode.
         *
         * @return sound mode. empty String if failed.
         */
        String getSoundMode();

        /**
         * Set sound mode.
         *
         * @param mode sound mode string.
         */
        void setSoundMode(String mode);

        /**
         * enable Volume synchronizing rule.
         *
         * @param rule rule to synchronize volume between HFP out and A2DP out.
         */
        void enableVolumeSync(String rule);
    }

    /**
     * Sound mode values for setSoundMode. getSoundMode returns an empty String on failure, so ""
     * must be handled as well as these.
     */
    String SET_SOUND_MODE_PUBLIC = "Public";
    String SET_SOUND_MODE_NORMAL = "Normal";
    String SET_SOUND_MODE_PRIVATE = "Private";

    /**
     * The accepted rules for enableVolumeSync. They choose whether volume follows HFP out, follows
     * A2DP out, or is not synchronised.
     */
    String VOLUME_SYNC_RULE_SYNC_TO_HFP = "SyncToHfp";
    String VOLUME_SYNC_RULE_SYNC_TO_A2DP = "SyncToA2dp";
    String VOLUME_SYNC_RULE_DISABLE = "Disable";

    /**
     * Set request handler
     * @param requestHandler requestHandler
     */
    void setRequestHandler(RequestHandler requestHandler);

    /**
     * Get sound mode
     * @return sound mode. empty String if failed.
     */
    String getSoundMode();

    /**
     * Set sound mode
     * @param mode sound mode string.
     */
    void setSoundMode(String mode);

    /**
     * Enable Volume Synchronize function.
     *
     * @param rule rule to synchronize the volume between HFP out and A2DP out.
     *             "SyncToHfp", "SyncToA2dp" or "Disable"
     */
    void enableVolumeSync(String rule);
}
