/*
 * A user turn to be logged, made of its recognized text.
 */
package jp.co.draratro.agent.client.model.logger;

public interface UserUtteranceLog extends UtteranceLog {
    String getUtterance();
}
