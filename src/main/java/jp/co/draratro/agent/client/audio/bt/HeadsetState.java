package jp.co.draratro.agent.client.audio.bt;

/**
 * State of headset.
 */
public class HeadsetState extends BluetoothDeviceState {
    private final HeadsetWrapper controlUnit;
    private final HeadsetAudioState controlState;

    public HeadsetState(HeadsetWrapper controlUnit, BluetoothDeviceWrapper device, AudioDevice address,
                        BtConnectionState state, HeadsetAudioState controlState) {
        super(device, address, state);
        this.controlUnit = controlUnit;

        // Any link state but CONNECTED stores DISCONNECTED whatever is passed, null included, so
        // getControlState never reports audio while the link is down.
        if (state == BtConnectionState.CONNECTED) {
            // If state is connected, controlState should be non-null.
            com.google.common.base.Preconditions.checkArgument(controlState != null);
            this.controlState = controlState;
        } else {
            // Otherwise, controlState should be treat as disconnected to combine the state.
            this.controlState = HeadsetAudioState.DISCONNECTED;
        }
    }

    public HeadsetAudioState getControlState() {
        return controlState;
    }

    public HeadsetWrapper getControlUnit() {
        return controlUnit;
    }
}
