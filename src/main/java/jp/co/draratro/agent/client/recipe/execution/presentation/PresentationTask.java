package jp.co.draratro.agent.client.recipe.execution.presentation;

import jp.co.draratro.agent.client.dialog.api.listener.ForegroundDialogTask;

/**
 * The Interface PresentationTask.
 */
public interface PresentationTask extends ForegroundDialogTask {
    // Empty
}
