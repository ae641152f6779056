package jp.co.draratro.agent.client.audio.bt;

import jp.co.draratro.agent.client.audio.AudioFocusState;

/**
 * A listener about changing audio states.
 */
public interface AudioListener extends Listener {
    /**
     * When A2DP state has changed.
     *
     * @param controlStates Changed states.
     */
    void onA2dpControlStatesChanged(A2dpControlState controlStates);

    /**
     * When headset state has changed.
     *
     * @param controlStates Changed states.
     */
    void onHeadsetControlStatesChanged(HeadsetControlStates controlStates);

    /**
     * When audio device has changed, including A2dp and headset audio device.
     *
     * @param controlDevice Current audio device.
     */
    void onDeviceChanged(BtAudioRoute controlDevice);

    /**
     * When audio focus state has changed.
     *
     * @param state Audio focus state request, gain or loss.
     */
    void onAudioFocusChange(AudioFocusState state);

    /**
     * When activating microphone speakerphone input by user.
     *
     * @param speaker {@code true} if speaker, {@code false} if mic.
     */
    void onMicSpeakerSelectionChanged(boolean speaker);

    /**
     * When headset disconnected when using Google Now.
     */
    void onHeadsetAudioDisconnectedByGoogleNow();

    /**
     * When headset disconnected unexpected.
     */
    void onHeadsetAudioDisconnectedUnexpectedly();
}
