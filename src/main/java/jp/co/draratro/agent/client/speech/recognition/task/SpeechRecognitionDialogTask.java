/*
 * Runs one speech recognition session from a config. start() reports onStart to the outcome
 * callback with a fresh status. If the listener leaves an error code on that status, the session
 * ends at once. Otherwise the controller prepares with an inner context and then starts. The
 * controller later calls endSpeechRecognition on that context, which wraps the code and result in
 * an outcome and delivers onEnd through DialogTaskExecutor.runAndWait. cancel() only tells the
 * controller to stop; any end notification still has to come through the context.
 */
package jp.co.draratro.agent.client.speech.recognition.task;

import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.Locale;

import jp.co.draratro.agent.client.dialog.api.listener.DialogTaskExecutor;
import jp.co.draratro.agent.client.dialog.api.listener.DialogTaskListener;
import jp.co.draratro.agent.client.dialog.api.listener.DialogTaskStatus;
import jp.co.draratro.agent.client.dialog.impl.DialogTaskStatusImpl;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionConfig;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionContext;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionController;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionEngineType;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionListener;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionOutcome;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionResult;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The dialog task for SpeechRecognition
 */
public final class SpeechRecognitionDialogTask implements SpeechRecognitionSession {

    /**
     * A non-static inner class, so each context reads the config of the task that created it.
     * start creates a new context on every call.
     */
    private final class SpeechRecognitionContextImpl implements SpeechRecognitionContext {

        @Override
        public boolean isRecordingEnabled() {
            // Returns the config's retry flag under this name.
            return config.isRetryEnabled();
        }

        @Override
        public void endSpeechRecognition(final SAgentErrorCode errorCode, final SpeechRecognitionResult speechRecognitionResult) {
            mLogger.debug("SpeechRecognitionContextImpl#endSpeechRecognition({}) enter", errorCode);
            // The outcome constructor checks its arguments. A null code, or NO_ERROR with a null
            // result, throws IllegalArgumentException on the calling thread before any callback
            // runs.
            notifyOnEnd(new SpeechRecognitionOutcomeImpl(config.getPreviousRecipeResult(), errorCode, speechRecognitionResult));
            mLogger.debug("SpeechRecognitionContextImpl#endSpeechRecognition() leave");
        }

        @Override
        public Locale getLocale() {
            return config.getLocale();
        }

        @Override
        public RecipeResult getPreviousRecipeResult() {
            return config.getPreviousRecipeResult();
        }

        @Override
        public ResponseComplexity getResponseComplexity() {
            return config.getResponseComplexity();
        }

        @Override
        public SpeechRecognitionEngineType getSpeechRecognitionEngineType() {
            return config.getSpeechRecognitionEngineType();
        }

        @Override
        public SpeechRecognitionListener getSpeechRecognitionListener() {
            return config.getSpeechRecognitionListener();
        }
    }

    /**
     * The callback is invoked inside runAndWait. An InterruptedException from that call is only
     * logged and is not rethrown, so the caller returns normally either way.
     */
    private void notifyOnEnd(final SpeechRecognitionOutcome outcome) {
        try {
            mLogger.debug("notifyDialogTaskOnEnd() enter");
            DialogTaskExecutor.runAndWait(new Runnable() {

                @Override
                public void run() {
                    mLogger.debug("notifyDialogTaskOnEnd() run enter");
                    final DialogTaskListener<SpeechRecognitionOutcome> callback = config.getOutcomeCallback();
                    callback.onEnd(outcome);
                    mLogger.debug("notifyDialogTaskOnEnd() run leave");
                }
            });
            mLogger.debug("notifyDialogTaskOnEnd() completed");
        } catch (final InterruptedException e) {
            mLogger.debug("notifyDialogTaskOnEnd() interrupted");
        } finally {
            mLogger.debug("notifyDialogTaskOnEnd() leave");
        }
    }

    public SpeechRecognitionDialogTask(final SpeechRecognitionConfig config) {
        mLogger.debug("ctor() enter");
        this.config = config;
        mLogger.debug("ctor() leave");
    }

    /**
     * Synchronized with start, so cancel waits until a running start has returned. It does not
     * call onEnd itself.
     */
    @Override
    public synchronized void cancel() {
        mLogger.debug("cancel() enter");
        final SpeechRecognitionController srController = config.getController();
        srController.stopSpeechRecognition();
        mLogger.debug("cancel() leave");
    }

    @Override
    public synchronized void start() {
        mLogger.debug("start() enter");

        // The listener's onStart may record an error code on this new status object, and start
        // reads that code back next.
        final DialogTaskStatus dialogTaskStatus = new DialogTaskStatusImpl();
        final DialogTaskListener<SpeechRecognitionOutcome> callback = config.getOutcomeCallback();
        callback.onStart(dialogTaskStatus);

        final SAgentErrorCode errorCode = dialogTaskStatus.getErrorCode();
        mLogger.debug("start() onStart() errorCode:{}", errorCode);

        final SpeechRecognitionContext context = new SpeechRecognitionContextImpl();
        // Any code other than NO_ERROR ends the session immediately with a null result, and the
        // controller is neither prepared nor started. The outcome check allows a null result for
        // errors.
        if (errorCode != SAgentErrorCode.NO_ERROR) {
            context.endSpeechRecognition(errorCode, null);
        } else {
            // Prepare Speech Recognition
            final SpeechRecognitionController srController = config.getController();
            // Prepare must run before start because it hands the controller the context it later
            // uses to end the session.
            srController.prepareSpeechRecognition(context);
            // Start Speech Recognition
            srController.startSpeechRecognition();
        }
        mLogger.debug("start() leave");
    }

    /**
     * The logger is named after the simple class name.
     */
    private final Logger mLogger = LoggerFactory.getLogger(SpeechRecognitionDialogTask.class.getSimpleName());

    private final SpeechRecognitionConfig config;
}
