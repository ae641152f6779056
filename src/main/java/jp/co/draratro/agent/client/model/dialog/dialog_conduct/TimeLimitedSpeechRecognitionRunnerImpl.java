/*
 * Runs repeated speech recognition as the base runner does, with an optional overall time limit.
 * Starting recognition posts a timeout task on the main thread; if that task runs first, it ends
 * recognition with RECOGNIZER_ERROR_SPEECH_TIMEOUT and no result. Every end of recognition that
 * passes through this class's endSpeechRecognition, including the one from the timeout, is queued
 * on DialogTaskExecutor. That queued task cancels the pending timeout before handing the end to
 * the base class.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.dialog.api.listener.DialogTaskExecutor;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeLimitedSpeechRecognitionRunnerImpl extends RepeatingSpeechRecognitionRunnerImpl {

    private final Logger mLogger = LoggerFactory.getLogger(TimeLimitedSpeechRecognitionRunnerImpl.class.getSimpleName());
    private final long mSpeechTimeout;
    private final Handler mHandlerForSpeechTimeout;
    /**
     * A single shared instance, so removeCallbacks can match and cancel exactly the task that
     * startSpeechRecognition posted.
     */
    private final Runnable mRunnableForSpeechTimeout = new RunnableForSpeechTimeout();

    public TimeLimitedSpeechRecognitionRunnerImpl(final Context context, final int repeat, final long speechTimeout) {
        super(context, repeat);
        mLogger.trace("ctor() enter");
        mSpeechTimeout = speechTimeout;
        // Bound to the main looper, so the timeout runs on the main thread whatever thread builds
        // the runner.
        mHandlerForSpeechTimeout = new Handler(Looper.getMainLooper());
        mLogger.trace("ctor() leave");
    }

    @Override
    protected void endSpeechRecognition(final SAgentErrorCode errorCode, final SpeechRecognitionResult speechRecognitionResult) {
        mLogger.trace("endSpeechRecognition({}) enter", errorCode);
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mLogger.trace("endSpeechRecognition({}) run enter", errorCode);
                    // Cancelling first stops a still-pending timeout from firing a second end
                    // after this one; when the timeout itself caused this end, it has already left
                    // the queue and removal does nothing.
                    mHandlerForSpeechTimeout.removeCallbacks(mRunnableForSpeechTimeout);
                    TimeLimitedSpeechRecognitionRunnerImpl.super.endSpeechRecognition(errorCode, speechRecognitionResult);
                } finally {
                    mLogger.trace("endSpeechRecognition() run leave");
                }
            }
        });
        mLogger.trace("endSpeechRecognition() leave");
    }

    @Override
    public void startSpeechRecognition() {
        mLogger.trace("startSpeechRecognition() enter");
        super.startSpeechRecognition();
        // A negative timeout disables the limit, while zero posts the timeout to run as soon as
        // the main thread reaches it.
        if (0 <= mSpeechTimeout) {
            mHandlerForSpeechTimeout.postDelayed(mRunnableForSpeechTimeout, mSpeechTimeout);
        }
        mLogger.trace("startSpeechRecognition() leave");
    }

    private final class RunnableForSpeechTimeout implements Runnable {

        @Override
        public void run() {
            mLogger.trace("RunnableForSpeechTimeout#run() enter");
            endSpeechRecognition(SAgentErrorCode.RECOGNIZER_ERROR_SPEECH_TIMEOUT, null);
            mLogger.trace("RunnableForSpeechTimeout#run() leave");
        }
    }
}
