package jp.co.draratro.agent.client.dialog.api.listener.task;

import jp.co.draratro.agent.client.dialog.api.listener.ErrorCodeSource;

/**
 * Background dialog task result.
 */
public interface BackgroundDialogTaskResult extends ErrorCodeSource {

}
