package jp.co.draratro.agent.client.voice;

import java.io.Closeable;

import jp.co.draratro.agent.client.voice2.AgentCharacter;

/**
 * 声色を変更するためのインターフェース
 * <ul>
 *  <li>{@link #start(AgentCharacter)} でキャラクタの声色を変更する</li>
 *  <li>{@link #stop()} で変更中の音声を中止する</li>
 *  <li>{@link #close()} でクラスを破棄する</li>
 * </ul>
 */
public interface VoiceChanger extends Closeable {

    /**
     * キャラクタの声色を変更する
     * @param newCharacter キャラクタ
     */
    void start(AgentCharacter newCharacter);

    /**
     * 声色の変更に追随して再生している音声を中断する
     */
    void stop();

    /**
     * 声色変更時の状態を受け取るリスナーのインターフェース
     */
    interface Listener {

        /**
         * 声色変更が始まった通知を行う。
         * @param newCharacter 変更先キャラクタ
         */
        void onStarted(AgentCharacter newCharacter);

        /**
         * 声色変更が完了した通知を行う。
         * @param newCharacter 変更完了後のキャラクタ
         */
        void onCompleted(AgentCharacter newCharacter);

        /**
         * 声色変更が中断した通知を行う。
         */
        void onAborted();

        /**
         * 声色変更が失敗した通知を行う。
         * @param reason 失敗した理由
         */
        void onFailed(FailureReason reason);

    }

    /**
     * 声色変更が失敗した理由
     */
    enum FailureReason {
        /** アプリがサポートしていない言語だった場合 **/
        UNSUPPORTED_LANGUAGE,
        /** Voice のデータが取得できなかった場合 **/
        DATA_MISSING,
        /** Google TTS が無い or エラーが発生して利用できない場合 **/
        GOOGLE_TTS_NOT_AVAILABLE,
        /** その他の理由で失敗した場合 */
        UNKNOWN
    }

}
