package jp.co.draratro.agent.client.audio.bt;

/**
 * A2DP接続状態リスナー。
 */
public interface BtA2dpMonitorListener extends Listener {
    /**
     * A2DP接続状態が変化したときのコールバックです。
     *
     * @param proxy A2DPの接続状態。
     */
    void onStateChanged(A2dpDeviceState proxy);
}
