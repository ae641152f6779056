package jp.co.draratro.agent.client.model.logger;

/**
 * UtteranceLogger で扱う、ログ用発話Logのベース
 *
 */
public interface UtteranceLog {
}
