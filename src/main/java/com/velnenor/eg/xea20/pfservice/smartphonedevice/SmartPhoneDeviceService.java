package com.velnenor.eg.xea20.pfservice.smartphonedevice;

import com.velnenor.eg.xea20.pfservice.settings.SettingsService;

/**
 * SmartPhoneDeviceService Interface
 */
public interface SmartPhoneDeviceService {

    /**
     * Audio Focus Request Type
     */
    enum AudioFocusRequestType {
        /**
         * Gain AUDIOFOCUS_GAIN
         */
        Gain,
        /**
         * Gain Transient AUDIOFOCUS_GAIN_TRANSIENT
         */
        GainTransient,
        /**
         * Gain Transient May Duck AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
         */
        GainTransientMayDuck
    }

    /**
     * AudioFocus Change Type
     */
    enum AudioFocusChangeType {
        /**
         * Gain AUDIOFOCUS_GAIN
         */
        Gain,
        /**
         * Loss AUDIOFOCUS_LOSS
         */
        Loss,
        /**
         * Loss Transient AUDIOFOCUS_LOSS_TRANSIENT
         */
        LossTransient,
        /**
         * Loss Transient Can Duck AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
         */
        LossTransientCanDuck
    }

    /**
     * Audio Focus listener
     */
    interface AudioFocusChangeListener {
        /**
         * Called when audio focus changed.
         * 
         * @param type
         *            audio focus change type.
         */
        void onAudioFocusChange(AudioFocusChangeType type);
    }

    /**
     * Handler for starting other voice engine
     */
    interface OtherVoiceEngineRequestHandler {

        /**
         * Called when to start other voice engine
         * 
         * @param key Key value to start some voice engine
         */
        void startOtherVoiceEngine(SettingsService.Key key);
    }

    /**
     * Network state change listener
     */
    interface NetworkStateChangeListener {
        /**
         * Event for network state change
         *
         * @param isEstablished true for established, false for disconnected
         */
        void onNetworkStateChange(boolean isEstablished);
    }

    /**
     * Battery alert listener
     */
    interface SmartPhoneBatteryAlertListener {

        /**
         * Battery alert change event
         * 
         * @param percentage  battery percentage.
         */
        void onBatteryAlert(int percentage);
    }

    /**
     * Listener for changes in the Bluetooth headset audio state. No state is passed, so a receiver
     * that needs the current HFP or A2DP state must query it itself.
     */
    interface BluetoothHeadsetAudioStateChangedCallback {
        /**
         * Called with no arguments after each audio state change. Registration goes through
         * registerBluetoothHeadsetAudioStateChangedCallback.
         */
        void onAudioStateChanged();
    }

    /**
     * Set other voice engine handler at Service Side
     *
     * @param handler Handler at Service Side
     *
     */
    void setOtherVoiceEngineRequestHandler(OtherVoiceEngineRequestHandler handler);

    /**
     * Start other voice engine. Only in Service side
     *
     * @param key Key value to start some voice engine
     *
     */
    void startOtherVoiceEngine(SettingsService.Key key);

    /**
     * Register receiver for connectionStatus
     */
    void registerConnectivityReceiver();
    /**
     * UnRegister receiver for connectionStatus
     */
    void unregisterConnectivityReceiver();

    /**
     * Registers a listener for network state changes. It is told true when the network is
     * established and false when it is disconnected.
     */
    void registerNetworkStateListener(NetworkStateChangeListener listener);
    /**
     * Removes a listener added by registerNetworkStateListener. Pass the same instance that was
     * registered.
     */
    void unregisterNetworkStateListener(NetworkStateChangeListener listener);

    /**
     * Register listener of audio focus change.
     *
     * @param listener Listener of audio focus change.
     *
     */
    void registerAudioFocusChangeListener(AudioFocusChangeListener listener);

    /**
     * Unregister listener of audio focus change.
     *
     * @param listener Listener of audio focus change.
     *
     */
    void unregisterAudioFocusChangeListener(AudioFocusChangeListener listener);

    /**
     * Request of AudioFocus.
     *
     * @param audioFocusRequestType AudioFocusRequestType
     *
     */
    void requestAudioFocus(AudioFocusRequestType audioFocusRequestType);

    /**
     * Return of AudioFocus.
     *
     */
    void abandonAudioFocus();

    /**
     * Get the battery level of the current smart phone
     * 
     * @return battery percentage
     */
    int getBatteryLevel();

    /**
     * Register listener of battery alert change.
     *
     * @param listener Listener of battery alert change.
     *
     */
    void registerBatteryAlertListener(SmartPhoneBatteryAlertListener listener);
    /**
     * Unregister listener of battery alert change.
     *
     * @param listener Listener of battery alert change.
     *
     */
    void unregisterBatteryAlertListener(SmartPhoneBatteryAlertListener listener);

    /**
     * Return true if displaying.
     */
    boolean isDisplayOn();

    /**
     * Register HFP/A2DP audio state changed receiver.
     */
    void registerReceiverActionAudioStateChanged();

    /**
     * Unregister state changed receiver.
     */
    void unregisterReceiverActionAudioStateChanged();

    /**
     * Register HFP/A2DP audio state changed callback.
     *
     * @param callback callback handler
     */
    void registerBluetoothHeadsetAudioStateChangedCallback(BluetoothHeadsetAudioStateChangedCallback callback);

    /**
     * Unregister state changed callback.
     */
    void unregisterBluetoothHeadsetAudioStateChangedCallback(BluetoothHeadsetAudioStateChangedCallback callback);

    /**
     * Check the smartphone internet is connected or not.
     *
     * @return true if it is connected
     */
    boolean isConnected();
}
