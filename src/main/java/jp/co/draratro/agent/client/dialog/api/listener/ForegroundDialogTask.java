package jp.co.draratro.agent.client.dialog.api.listener;

import jp.co.draratro.agent.client.dialog.api.listener.task.DialogTask;

/**
 * DialogTask run on the foreground handler thread.
 */
public interface ForegroundDialogTask extends DialogTask {
}
