/*
 * Immutable A2DP connection state: the base device, address and connection state plus the profile
 * proxy wrapper, all fixed at construction.
 */
package jp.co.draratro.agent.client.audio.bt;

/**
 * Bluetooth A2DP接続状態。
 */
public class A2dpDeviceState extends BluetoothDeviceState {
    /**
     * May be null, as in A2dpMonitor's shared disconnected state.
     */
    private final AudioEventBus proxy;

    public A2dpDeviceState(AudioEventBus proxy, BluetoothDeviceWrapper device, AudioDevice address,
                           BtConnectionState state) {
        super(device, address, state);
        this.proxy = proxy;
    }

    /**
     * プロファイルプロキシを取得する。
     *
     * @return a2dp プロファイルプロキシ
     */
    public AudioEventBus getProxy() {
        return this.proxy;
    }
}
