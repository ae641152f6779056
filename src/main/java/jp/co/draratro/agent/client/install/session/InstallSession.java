/*
 * Contract for a session that installs one agent character's data. start begins the work, stop
 * interrupts it and close releases it, while a Listener receives percentage progress, completion,
 * or a failure classified by FailureReason.
 */
package jp.co.draratro.agent.client.install.session;

import java.io.Closeable;

import jp.co.draratro.agent.client.voice2.AgentCharacter;

public interface InstallSession extends Closeable {

    enum FailureReason {
        UNSUPPORTED_LANGUAGE,    ///< 言語未対応
        DATA_MISSING,            ///< データ欠損
        STORAGE_FULL,            ///< 空き容量不足
        NETWORK_ACCESS,          ///< ネットワークアクセスエラー
        BUSY,                    ///< 処理中
        UNKNOWN,                 ///< 不明なエラー
    }

    void start(final AgentCharacter character);

    void stop();

    public interface Listener {
        void onProgress(final int percent);
        void onFailed(final FailureReason reason);
        void onCompleted();
    }

}
