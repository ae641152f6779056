/*
 * Snapshot of an A2DP state, copying its proxy, device, address and connection state.
 */
package jp.co.draratro.agent.client.audio.bt;

/**
 * A2dp control state.
 */
public final class A2dpControlState extends A2dpDeviceState {
    public A2dpControlState(A2dpDeviceState a2dp) {
        super(a2dp.getProxy(), a2dp.getDevice(), a2dp.getAddress(), a2dp.getState());
    }
}
