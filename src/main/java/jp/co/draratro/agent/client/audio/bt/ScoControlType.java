/*
 * Which API, if any, is used to open and close the SCO link.
 */
package jp.co.draratro.agent.client.audio.bt;

public enum ScoControlType {

    /** NOP */
    NOP,
    /** AudioManager.(start|stop)BluetoothSco */
    AUDIO_MANAGER,
    /** BluetoothHeadset.(start|stop)VoiceRecognition */
    BLUETOOTH_HEADSET,
}
