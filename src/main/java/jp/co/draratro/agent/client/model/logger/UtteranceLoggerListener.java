/*
 * Receives the full text of a log file once readLog finishes on the logger thread.
 */
package jp.co.draratro.agent.client.model.logger;

public interface UtteranceLoggerListener {
    void onLogReadEndNotify(String s);
}
