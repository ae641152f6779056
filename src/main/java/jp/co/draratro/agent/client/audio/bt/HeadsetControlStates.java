/*
 * Copies every field of a HeadsetState, including its audio control state, and adds the headset
 * connection state passed alongside.
 */
package jp.co.draratro.agent.client.audio.bt;

/**
 * State of headset.
 */
public final class HeadsetControlStates extends HeadsetState {
    private final HeadsetConnectionState connectionState;

    public HeadsetControlStates(HeadsetState headset, HeadsetConnectionState connectionState) {
        super(headset.getControlUnit(), headset.getDevice(), headset.getAddress(), headset.getState(), headset.getControlState());
        this.connectionState = connectionState;
    }
}
