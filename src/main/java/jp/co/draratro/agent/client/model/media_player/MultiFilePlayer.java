package jp.co.draratro.agent.client.model.media_player;

import java.io.IOException;
import java.util.List;

import jp.co.draratro.agent.client.model.media_player.actionInfo.ActionInfo;

/**
 * 複数の再生ファイルを流すインターフェース.
 */
public interface MultiFilePlayer {
    /**
     * リスト化された音声発話を始める.
     *
     * @param actionInfoList 音声発話のActionInfoのリスト
     * @throws IOException IOエラー
     */
    void startListSpeak(List<ActionInfo> actionInfoList) throws IOException;

    /**
     * リスト化された音声発話を始める.
     *
     * @param actionInfoList 音声発話のActionInfoのリスト
     * @param actionListener コールバックリスナー
     * @throws IOException IOエラー
     */
    void startListSpeak(List<ActionInfo> actionInfoList, ActionListener actionListener) throws IOException;

    /**
     * 発話停止.
     */
    void stopSpeak();

    /**
     * 再生が開始されたことを通知するためのコールバックリスナーインターフェース.
     */
    interface ActionListener {
        /**
         * 再生が開始されたことを通知するためのコールバック
         *
         * @param actionInfoList 音声発話のActionInfoのリスト
         * @param index          通知を送った actionlist index
         * @param duration 発話時間 (ms) / 発話できない場合 -1
         */
        void onAction(List<ActionInfo> actionInfoList, int index, long duration);
    }
}
