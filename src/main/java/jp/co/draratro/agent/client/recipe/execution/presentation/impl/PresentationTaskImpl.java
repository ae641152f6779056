/*
 * Runs one presentation as a dialog task. start() first asks the listener through onStart whether
 * to go on, and then hands an inner context to the request's controller. The controller reports
 * completion through that context's endPresentation(), or cancel() stops it early. An
 * AtomicBoolean running flag guards all three paths: start() flips it from false to true, and
 * whichever of the onStart error, cancel() or endPresentation() clears it first sends the result.
 * This gives at most one onEnd per start. onEnd runs through DialogTaskExecutor.runAndWait, which
 * blocks the caller until it has finished.
 */
package jp.co.draratro.agent.client.recipe.execution.presentation.impl;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationContext;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationRequest2;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationResult;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationSet;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationTask;
import jp.co.draratro.agent.client.dialog.impl.DialogTaskStatusImpl;
import jp.co.draratro.agent.client.dialog.api.listener.DialogTaskExecutor;
import jp.co.draratro.agent.client.dialog.api.listener.DialogTaskStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class PresentationTaskImpl.
 */
public final class PresentationTaskImpl implements PresentationTask {

    private final Logger mLogger = LoggerFactory.getLogger(PresentationTaskImpl.class.getSimpleName());

    private final PresentationRequest2 request;

    private final PresentationContext mPresentationContext;

    private final AtomicBoolean running;

    public PresentationTaskImpl(final PresentationRequest2 request) {
        // Set request
        this.running = new AtomicBoolean(false);
        this.request = request;
        // One context is created per task, so every start() passes the same instance to the
        // controller.
        mPresentationContext = new PresentationContextImpl();
    }

    @Override
    public void cancel() {
        try {
            mLogger.debug("cancel() enter");
            // Only a running task is cancelled. Once endPresentation() has cleared the flag, a
            // late cancel() does nothing, so onEnd is not sent twice.
            if (!running.compareAndSet(true, false)) {
                mLogger.debug("cancel() not running then skip");
                return;
            }
            // The flag is already cleared at this point. If the controller calls endPresentation()
            // while stopping, that call is skipped, and only the SERVICE_INTERRUPTED_EXCEPTION
            // result reaches the listener.
            request.getPresentationController().stopPresentation();
            notifyTaskEnd(new PresentationResultImpl(SAgentErrorCode.SERVICE_INTERRUPTED_EXCEPTION,
                    request.getRecipeResult()));
        } finally {
            mLogger.debug("cancel() leave");
        }
    }

    @Override
    public void start() {
        try {
            mLogger.debug("start() enter");

            // A second start() while the task is running is ignored.
            if (!running.compareAndSet(false, true)) {
                mLogger.debug("start() already running then skip");
                return;
            }

            // The listener reports through this status whether to continue. Any code other than
            // NO_ERROR ends the task before the controller is touched.
            final DialogTaskStatus status = new DialogTaskStatusImpl();
            request.getTaskListener().onStart(status);

            final SAgentErrorCode errorCode = status.getErrorCode();
            mLogger.debug("start() onStart() errorCode:{}", errorCode);

            // skip if error
            if (errorCode != SAgentErrorCode.NO_ERROR) {
                // The flag is cleared before notifying, so the task can be started again, and a
                // cancel() that arrives during onEnd is skipped.
                running.set(false);
                notifyTaskEnd(new PresentationResultImpl(errorCode, request.getRecipeResult()));
            } else {
                request.getPresentationController().startPresentation(mPresentationContext);
            }
        } finally {
            mLogger.debug("start() leave");
        }
    }

    private final class PresentationContextImpl implements PresentationContext {
        PresentationContextImpl() {
            // Do nothing.
        }

        @Override
        public void endPresentation(SAgentErrorCode code) {
            try {
                mLogger.debug("PresentationContextImpl#endPresentation() enter");
                // This is the same guard as in cancel(): the first of cancel() and
                // endPresentation() to clear the flag sends the result.
                if (!running.compareAndSet(true, false)) {
                    mLogger.debug("PresentationContextImpl#endPresentation() not running then skip");
                    return;
                }
                notifyTaskEnd(new PresentationResultImpl(code, request.getRecipeResult()));
            } finally {
                mLogger.debug("PresentationContextImpl#endPresentation() leave");
            }
        }

        @Override
        public Locale getLocale() {
            return request.getLocale();
        }

        @Override
        public PresentationSet getPresentationSet() {
            return request.getRecipeResult().getPresentationSet();
        }
    }


    /**
     * Blocks until DialogTaskExecutor has run onEnd. If the wait is interrupted, this is only
     * logged and the method returns normally to its caller.
     */
    private void notifyTaskEnd(final PresentationResult result) {
        try {
            mLogger.debug("notifyDialogTaskOnEnd() enter");
            DialogTaskExecutor.runAndWait(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("notifyDialogTaskOnEnd() run enter");
                    request.getTaskListener().onEnd(result);
                    mLogger.debug("notifyDialogTaskOnEnd() run leave");
                }
            });
            mLogger.debug("notifyDialogTaskOnEnd() completed");
        } catch (InterruptedException e) {
            mLogger.debug("notifyDialogTaskOnEnd() interrupted");
        } finally {
            mLogger.debug("notifyDialogTaskOnEnd() leave");
        }
    }

}
