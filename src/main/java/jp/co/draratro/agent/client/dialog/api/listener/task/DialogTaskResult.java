package jp.co.draratro.agent.client.dialog.api.listener.task;

import jp.co.draratro.agent.client.dialog.api.listener.ErrorCodeSource;

/**
 * Dialog task result.
 */
public interface DialogTaskResult extends ErrorCodeSource {

}
