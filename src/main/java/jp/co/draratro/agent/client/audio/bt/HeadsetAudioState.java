package jp.co.draratro.agent.client.audio.bt;

import android.bluetooth.BluetoothHeadset;

/**
 * SCO state.
 */
public enum HeadsetAudioState {
    /**
     * Corresponds to {@link android.bluetooth.BluetoothHeadset#STATE_AUDIO_DISCONNECTED}.
     */
    DISCONNECTED(BluetoothHeadset.STATE_AUDIO_DISCONNECTED),
    /**
     * Corresponds to {@link android.bluetooth.BluetoothHeadset#STATE_AUDIO_CONNECTING}.
     */
    CONNECTING(BluetoothHeadset.STATE_AUDIO_CONNECTING),
    /**
     * Corresponds to {@link android.bluetooth.BluetoothHeadset#STATE_AUDIO_CONNECTED}.
     */
    CONNECTED(BluetoothHeadset.STATE_AUDIO_CONNECTED);

    private final int mValue;

    HeadsetAudioState(int value) {
        mValue = value;
    }

    /**
     * Maps a BluetoothHeadset audio state value to the enum. Any other value yields DISCONNECTED
     * instead of null, so callers need no null check and unknown platform states read as no audio.
     */
    public static HeadsetAudioState fromValue(int error) {
        for (HeadsetAudioState enumValue : values()) {
            if (enumValue.getValue() == error) {
                return enumValue;
            }
        }
        // Not found, treat as DISCONNECTED.
        return HeadsetAudioState.DISCONNECTED;
    }

    /**
     * Get the value which is the value of {@link BluetoothHeadset#EXTRA_STATE} field.
     *
     * @return Value compatible with {@link BluetoothHeadset#EXTRA_STATE} field.
     */
    public int getValue() {
        return mValue;
    }
}
