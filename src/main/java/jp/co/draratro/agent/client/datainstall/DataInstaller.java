/*
 * Defines how a character's data install is started, stopped and closed, with a Listener that
 * receives either completion or a FailureReason.
 */
package jp.co.draratro.agent.client.datainstall;

import java.io.Closeable;

import jp.co.draratro.agent.client.voice2.AgentCharacter;

public interface DataInstaller extends Closeable {

    public enum FailureReason {
        UNSUPPORTED_LANGUAGE, DATA_MISSING, STORAGE_FULL, BUSY, UNKNOWN
    };

    public interface Listener {

        void onCompleted();

        void onFailed(FailureReason reason);
    }

    void start(AgentCharacter character);

    void stop();

}
