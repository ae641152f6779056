package com.velnenor.anytimetalk.core;

import org.webrtc.MediaStream;

/**
 * P2Pの接続状態を通知します。
 */
public interface MediaConnectionListener extends PeerStatsListener {

    /**
     * 接続されたことを通知します。
     * ICEの接続状態がCONNECTEDになったことを示します。
     *
     * @param call 接続したP2Pセッション
     */
    void onOpened(MediaCall call);

    /**
     * 接続が途中で断線したことを通知します。
     *
     * @param call 断線したP2Pセッション
     */
    void onDisconnected(MediaCall call);

    /**
     * 切断されたことを通知します。
     *
     * @param call 切断したP2Pセッション
     */
    void onClosed(MediaCall call);

    /**
     * online stream が取得できたことを通知します。
     *
     * @param stream 接続相手からのストリーム
     */
    void onAddStream(MediaStream stream);

    /**
     * online stream が削除されたことを通知します。
     *
     * @param stream 削除されたストリーム
     */
    void onRemoveStream(MediaStream stream);
}
