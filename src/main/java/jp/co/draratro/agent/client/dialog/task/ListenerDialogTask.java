/*
 * Dialog task that also reports start and end to one optional DialogTaskListener, with
 * DialogTaskResultImpl results. Every end in the base class, whether from a refused start, a
 * recipe outcome or an interrupt, reaches notifyTaskOnEnd, which this class routes through
 * notifyEnd. The base class's dialog-task onEnd therefore runs first and the listener's onEnd
 * second. listenerLock guards the listener for addListener and for both notifications.
 */
package jp.co.draratro.agent.client.dialog.task;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.dialog.api.listener.DialogTaskListener;
import jp.co.draratro.agent.client.dialog.api.listener.DialogTaskStatus;
import jp.co.draratro.agent.client.dialog.api.listener.ErrorCodeSource;
import jp.co.draratro.agent.client.recipe.execution.result.ExecutionRequest;
import jp.co.draratro.agent.client.recipe.execution.result.ExecutionState;
import jp.co.draratro.agent.client.recipe.execution.result.ExecutionTask;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.dialog.impl.DialogTaskStatusImpl;
import jp.co.draratro.agent.client.recipe.execution.presentation.impl.PresentationSetImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for dialog task with listener.
 *
 */
public final class ListenerDialogTask extends AbstractDialogTask implements ExecutionTask<ExecutionState> {

    private final ExecutionRequest config;

    /**
     * Holds a single listener, replaced by each addListener call; null means none.
     */
    private DialogTaskListener<ExecutionState> listener;

    private final Logger mLogger = LoggerFactory.getLogger(ListenerDialogTask.class.getSimpleName());

    private final Object listenerLock = new Object();

    /**
     * Initialize ListenerDialogTask.
     * @param config ExecutionRequest
     */
    public ListenerDialogTask(final ExecutionRequest config) {
        super(config);
        this.config = config;
    }

    /**
     * The listener is asked first. Its refusal reports an end through notifyEnd but does not stop
     * the turn, because only a refusal from the base onStart sets the base refusal flag. The base
     * onStart always runs afterwards.
     */
    @Override
    protected final void notifyTaskOnStart() {
        try {
            this.mLogger.debug("notifyDialogTaskOnStart() enter");
            synchronized (this.listenerLock) {
                this.mLogger.debug("notifyDialogTaskOnStart() sync");
                if (this.listener != null) {
                    final DialogTaskStatus taskStatus = new DialogTaskStatusImpl();
                    this.listener.onStart(taskStatus);
                    final SAgentErrorCode errorCode = taskStatus.getErrorCode();
                    if (errorCode != SAgentErrorCode.NO_ERROR) {
                        // listenerLock is reentrant, so notifyEnd can take it again while this
                        // block holds it.
                        notifyEnd(createResult(errorCode, null, createRecipeResult(new PresentationSetImpl())));
                    }
                }
            }
            super.notifyTaskOnStart();
        } finally {
            this.mLogger.debug("notifyDialogTaskOnStart() leave");
        }
    }

    /**
     * Creates result of executing dialog.
     * @param errorCode SAgentErrorCode
     * @param serviceStatus ServiceStatus
     * @param recipeResult RecipeResult
     * @return ExecutionState
     */
    protected ExecutionState createResult(final SAgentErrorCode errorCode, final ServiceStatus serviceStatus, final RecipeResult recipeResult) {
        return new DialogTaskResultImpl(errorCode, serviceStatus, recipeResult);
    }

    /**
     * Sets listener to listen for end of execution.
     * @param listener DialogTaskListener
     */
    @Override
    public void addListener(final DialogTaskListener<ExecutionState> listener) {
        // Replaces any earlier listener rather than adding a second one.
        synchronized (this.listenerLock) {
            this.listener = listener;
        }
    }

    /**
     * Every result here comes from createResult, so the cast to ExecutionState holds.
     */
    @Override
    protected void notifyTaskOnEnd(final ErrorCodeSource result) {
        notifyEnd((ExecutionState) result);
    }

    /**
     * Notify end of dialog.
     * @param result ExecutionState
     */
    protected final void notifyEnd(final ExecutionState result) {
        // The base notification runs first: it clears the running flag and waits for the dialog
        // task's onEnd before the listener is told.
        super.notifyTaskOnEnd(result);
        synchronized (this.listenerLock) {
            if (this.listener != null) {
                this.listener.onEnd(result);
            }
        }
    }

    @Override
    protected ErrorCodeSource buildResult(SAgentErrorCode errorCode, ServiceStatus serviceStatus, RecipeResult recipeResult) {
        return createResult(errorCode, serviceStatus, recipeResult);
    }

}
