package jp.co.draratro.agent.client.audio.bt;

/**
 * Bluetooth headset connection state.
 */
public enum HeadsetConnectionState {
    /**
     * Corresponds {@link android.bluetooth.BluetoothProfile#STATE_DISCONNECTING}.
     */
    DISCONNECTING,

    /**
     * Corresponds {@link android.bluetooth.BluetoothProfile#STATE_DISCONNECTED}.
     */
    DISCONNECTED,

    /**
     * Connecting.
     */
    CONNECTING,

    /**
     * Corresponds {@link android.bluetooth.BluetoothProfile#STATE_CONNECTED}.
     */
    CONNECTED
}
