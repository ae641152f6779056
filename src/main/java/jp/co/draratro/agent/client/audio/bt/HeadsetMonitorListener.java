package jp.co.draratro.agent.client.audio.bt;

/**
 * Listener to catch Bluetooth Headset connection state and AT commands from remote device.
 */
public interface HeadsetMonitorListener extends Listener {
    /**
     * Headset states are changed.
     *
     * @param headsetState Current state of headset.
     */
    void onStateChanged(HeadsetState headsetState);

    /**
     * Receive AT commands.
     *
     * @param response Response of AT command as object.
     */
    void onCommand(AtResponse response);
}
