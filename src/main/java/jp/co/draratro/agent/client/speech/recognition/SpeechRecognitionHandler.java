/*
 * Bridges a SpeechRecognizerEx engine to the SpeechRecognitionContext stored by
 * prepareSpeechRecognition, which must be called before startSpeechRecognition. Starting,
 * restarting and ending are each queued on DialogTaskExecutor. Starting prepares
 * SpeechRecognizerExManager with the context's engine type and recording flag, then starts
 * recognition with this object as the listener. Progress callbacks are forwarded to the context's
 * listener, while onResult, onError and stopSpeechRecognition all go through endSpeechRecognition.
 * That method closes the manager, reports to the context, then clears it, so later ends and
 * restarts do nothing.
 */
package jp.co.draratro.agent.client.speech.recognition;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerEx;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExEngineNotSelectedException;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExManager;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExUnsupportedEngineTypeException;
import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExUnsupportedLocaleException;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.List;

import jp.co.draratro.agent.client.dialog.api.listener.DialogTaskExecutor;
import jp.co.draratro.agent.client.speech.recognition.task.SpeechRecognitionResultImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A default implementation class for speech recognition handler. This class controls speech recognition steps.
 */
public abstract class SpeechRecognitionHandler implements SpeechRecognizerEx.Listener, SpeechRecognitionController {

    /**
     * The logger name is the simple name of SpeechRecognitionHandler itself, so subclasses log
     * under this same name.
     */
    private final Logger mLogger = LoggerFactory.getLogger(SpeechRecognitionHandler.class.getSimpleName());

    private final Context mContext;

    /**
     * Null before prepareSpeechRecognition and again after an end task has run. Queued tasks read
     * this field when they run, not when they are queued, so they see whatever context is current
     * at that moment.
     */
    private SpeechRecognitionContext mSpeechRecognitionContext;

    /**
     * Constructor.
     *
     * @param context context
     */
    protected SpeechRecognitionHandler(final Context context) {
        mLogger.trace("<{}>close() enter", Thread.currentThread().getId());

        mContext = context;

        mLogger.trace("<{}>close() leave", Thread.currentThread().getId());
    }

    /**
     * Ends speech recognition.
     *
     * @param errorCode         Error code, or NO_ERROR on success.
     * @param recognitionResult Result.
     */
    protected void endSpeechRecognition(final SAgentErrorCode errorCode, final SpeechRecognitionResult recognitionResult) {
        mLogger.trace("<{}>endSpeechRecognition({}) enter", Thread.currentThread().getId(), errorCode);
        // Only queues the work, so this method returns before the manager is closed or the context
        // is told of the outcome.
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mLogger.trace("<{}>endSpeechRecognition({}) run enter", Thread.currentThread().getId(), errorCode);
                    // This null check makes ending happen once. For example, if onResult ends the
                    // session and stopSpeechRecognition follows, the second task finds null and
                    // only logs.
                    if (mSpeechRecognitionContext != null) {
                        // The manager is re-prepared with no engine and recording off, then
                        // closed. This happens before the context is notified, so the recognizer
                        // is already released when the context's endSpeechRecognition runs.
                        SpeechRecognizerExManager.prepare(mContext, null, false);
                        SpeechRecognizerExManager.close();

                        mSpeechRecognitionContext.endSpeechRecognition(errorCode, recognitionResult);

                        // The field is cleared only after notifying the context. Engine callbacks
                        // arriving later then fail their checkState, except onError, which returns
                        // quietly.
                        mSpeechRecognitionContext = null;
                    } else {
                        mLogger.trace("<{}>endSpeechRecognition({}) run skipped", Thread.currentThread().getId());
                    }
                } finally {
                    mLogger.trace("<{}>endSpeechRecognition() run leave", Thread.currentThread().getId());
                }
            }
        });
        mLogger.trace("<{}>endSpeechRecognition() leave", Thread.currentThread().getId());
    }

    /**
     * Gets a speech recognition context.
     *
     * @return speech recognition context
     */
    protected final SpeechRecognitionContext getSpeechRecognitionContext() {
        return mSpeechRecognitionContext;
    }

    @Override
    public void onBeginningOfSpeech() {
        mLogger.trace("<{}>onBeginningOfSpeech() enter", Thread.currentThread().getId());
        // checkState throws IllegalStateException if the engine calls back while no context is
        // set, for example after the session has ended.
        Preconditions.checkState(mSpeechRecognitionContext != null);

        final SpeechRecognitionListener speechRecognitionListener = mSpeechRecognitionContext.getSpeechRecognitionListener();
        // The listener is optional; when it is null, progress events are dropped.
        if (speechRecognitionListener != null) {
            speechRecognitionListener.onBeginningOfSpeech();
        }
        mLogger.trace("<{}>onBeginningOfSpeech() leave", Thread.currentThread().getId());
    }

    @Override
    public void onEndOfSpeech() {
        mLogger.trace("<{}>onEndOfSpeech() enter", Thread.currentThread().getId());
        Preconditions.checkState(mSpeechRecognitionContext != null);

        final SpeechRecognitionListener speechRecognitionListener = mSpeechRecognitionContext.getSpeechRecognitionListener();
        if (speechRecognitionListener != null) {
            speechRecognitionListener.onEndOfSpeech();
        }
        mLogger.trace("<{}>onEndOfSpeech() leave", Thread.currentThread().getId());
    }

    @Override
    public void onError(final SpeechRecognizerEx.Error error) {
        try {
            mLogger.trace("<{}>onError({}) enter", Thread.currentThread().getId(), error);
            // Unlike the other callbacks, a late error after the session has ended is ignored here
            // rather than thrown.
            if (mSpeechRecognitionContext == null) {
                mLogger.trace("<{}>onError() nop", Thread.currentThread().getId());
                return;
            }

            // convert recognizer error code to SAgent error code
            SAgentErrorCode errorCode = SAgentErrorCode.NO_ERROR;
            // Each listed recognizer error maps to the RECOGNIZER_ code of the same name, so
            // ERROR_NO_MATCH becomes RECOGNIZER_ERROR_NO_MATCH. Any other value becomes
            // UNKNOWN_ERROR. The initial NO_ERROR is always overwritten, so an error never reports
            // success.
            switch (error) {
                case ERROR_AUDIO:
                    errorCode = SAgentErrorCode.RECOGNIZER_ERROR_AUDIO;
                    break;
                case ERROR_RECOGNIZER_BUSY:
                    errorCode = SAgentErrorCode.RECOGNIZER_ERROR_RECOGNIZER_BUSY;
                    break;
                case ERROR_NETWORK_TIMEOUT:
                    errorCode = SAgentErrorCode.RECOGNIZER_ERROR_NETWORK_TIMEOUT;
                    break;
                case ERROR_SPEECH_TIMEOUT:
                    errorCode = SAgentErrorCode.RECOGNIZER_ERROR_SPEECH_TIMEOUT;
                    break;
                case ERROR_NO_MATCH:
                    errorCode = SAgentErrorCode.RECOGNIZER_ERROR_NO_MATCH;
                    break;
                case ERROR_NETWORK:
                    errorCode = SAgentErrorCode.RECOGNIZER_ERROR_NETWORK;
                    break;
                case ERROR_SERVER:
                    errorCode = SAgentErrorCode.RECOGNIZER_ERROR_SERVER;
                    break;
                case ERROR_CLIENT:
                    errorCode = SAgentErrorCode.RECOGNIZER_ERROR_CLIENT;
                    break;
                case ERROR_INSUFFICIENT_PERMISSIONS:
                    errorCode = SAgentErrorCode.RECOGNIZER_ERROR_INSUFFICIENT_PERMISSIONS;
                    break;
                default:
                    errorCode = SAgentErrorCode.UNKNOWN_ERROR;
                    break;
            }
            // A failure carries no recognition result, so the context receives null.
            endSpeechRecognition(errorCode, null);
        } finally {
            mLogger.trace("<{}>onError() leave", Thread.currentThread().getId());
        }
    }

    @Override
    public void onPartialResult(final List<String> recognizedTextList, final List<Integer> confidenceScoreList) {
        mLogger.trace("<{}>onPartialResult() enter", Thread.currentThread().getId());
        Preconditions.checkState(mSpeechRecognitionContext != null);

        // The engine type is read from the context at callback time and stored in the result
        // together with the texts and confidence scores.
        final SpeechRecognitionEngineType discardSpeechRecognitionEngineType =
                mSpeechRecognitionContext.getSpeechRecognitionEngineType();

        final SpeechRecognitionResultImpl speechRecognitionResult = new SpeechRecognitionResultImpl(
                recognizedTextList, confidenceScoreList, discardSpeechRecognitionEngineType);

        final SpeechRecognitionListener speechRecognitionListener = mSpeechRecognitionContext.getSpeechRecognitionListener();
        if (speechRecognitionListener != null) {
            // Partial results only inform the listener; the session keeps running until onResult
            // or onError.
            speechRecognitionListener.onPartialResult(speechRecognitionResult);
        }
        mLogger.trace("<{}>onPartialResult() leave", Thread.currentThread().getId());
    }

    @Override
    public void onPreRecognition() {
        mLogger.trace("<{}>onPreRecognition() enter", Thread.currentThread().getId());
        Preconditions.checkState(mSpeechRecognitionContext != null);

        final SpeechRecognitionListener speechRecognitionListener = mSpeechRecognitionContext.getSpeechRecognitionListener();
        if (speechRecognitionListener != null) {
            speechRecognitionListener.onPreRecognition();
        }
        mLogger.trace("<{}>onPreRecognition() leave", Thread.currentThread().getId());
    }

    @Override
    public void onReadyForSpeech() {
        mLogger.trace("<{}>onReadyForSpeech() enter", Thread.currentThread().getId());
        Preconditions.checkState(mSpeechRecognitionContext != null);

        final SpeechRecognitionListener speechRecognitionListener = mSpeechRecognitionContext.getSpeechRecognitionListener();
        if (speechRecognitionListener != null) {
            speechRecognitionListener.onReadyForSpeech();
        }
        mLogger.trace("<{}>onReadyForSpeech() leave", Thread.currentThread().getId());
    }

    @Override
    public void onResult(final List<String> recognizedTextList, final List<Integer> confidenceScoreList) {
        mLogger.trace("<{}>onResult() enter", Thread.currentThread().getId());
        Preconditions.checkState(mSpeechRecognitionContext != null);

        final SpeechRecognitionEngineType discardSpeechRecognitionEngineType =
                mSpeechRecognitionContext.getSpeechRecognitionEngineType();

        final SpeechRecognitionResultImpl speechRecognitionResult = new SpeechRecognitionResultImpl(
                recognizedTextList, confidenceScoreList, discardSpeechRecognitionEngineType);

        // The final result ends the session with NO_ERROR. The context hears of it only when the
        // queued end task runs.
        endSpeechRecognition(SAgentErrorCode.NO_ERROR, speechRecognitionResult);
        mLogger.trace("<{}>onResult() leave", Thread.currentThread().getId());
    }

    @Override
    public void onRmsChanged(final int rmsdB) {
        // This callback has the same precondition as the others, but unlike them it writes no
        // trace lines.
        Preconditions.checkState(mSpeechRecognitionContext != null);

        final SpeechRecognitionListener speechRecognitionListener = mSpeechRecognitionContext.getSpeechRecognitionListener();
        if (speechRecognitionListener != null) {
            speechRecognitionListener.onRmsChanged(rmsdB);
        }
    }

    @Override
    public void prepareSpeechRecognition(final SpeechRecognitionContext speechRecognitionContext) {
        // Only stores the context and starts nothing. If this is not called first, the task queued
        // by startSpeechRecognition finds null and does nothing.
        mSpeechRecognitionContext = speechRecognitionContext;
    }

    /**
     * Restarts speech recognition.
     */
    protected void restartSpeechRecognition() {
        mLogger.trace("<{}>restartSpeechRecognition() enter", Thread.currentThread().getId());
        // Restarting skips SpeechRecognizerExManager.prepare, so it reuses the engine and
        // recording flag chosen by the last start. It should only follow a start whose session has
        // not ended, because ending closes the manager.
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mLogger.trace("<{}>restartSpeechRecognition() run enter", Thread.currentThread().getId());
                    // Once the session has ended or was never prepared, the restart is dropped
                    // without reporting anything.
                    if (mSpeechRecognitionContext == null) {
                        mLogger.trace("<{}>startSpeechRecognition() run nop", Thread.currentThread().getId());
                        return;
                    }

                    // start recognition
                    try {
                        SpeechRecognizerExManager.startRecognition(
                                mSpeechRecognitionContext.getLocale(),
                                "",
                                mSpeechRecognitionContext.getResponseComplexity(),
                                SpeechRecognitionHandler.this);
                    } catch (final SpeechRecognizerExUnsupportedEngineTypeException e) {
                        // Each startRecognition failure ends the session with its matching code.
                        // Because this call runs on the executor, that end is queued as a further
                        // task, and only these three exception types are caught here.
                        endSpeechRecognition(SAgentErrorCode.RECOGNIZER_UNSUPPORTED_ENGINETYPE_EXCEPTION, null);
                    } catch (final SpeechRecognizerExEngineNotSelectedException e) {
                        endSpeechRecognition(SAgentErrorCode.RECOGNIZER_ENGINE_NOT_SELECTED_EXCEPTION, null);
                    } catch (final SpeechRecognizerExUnsupportedLocaleException e) {
                        endSpeechRecognition(SAgentErrorCode.RECOGNIZER_UNSUPPORTED_LOCALE_EXCEPTION, null);
                    }
                } finally {
                    mLogger.trace("<{}>restartSpeechRecognition() run leave", Thread.currentThread().getId());
                }
            }
        });
        mLogger.trace("<{}>restartSpeechRecognition() leave", Thread.currentThread().getId());
    }

    @Override
    public void startSpeechRecognition() {
        mLogger.trace("<{}>startSpeechRecognition() enter", Thread.currentThread().getId());
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mLogger.trace("<{}>startSpeechRecognition() run enter", Thread.currentThread().getId());
                    if (mSpeechRecognitionContext == null) {
                        mLogger.trace("<{}>startSpeechRecognition() run nop", Thread.currentThread().getId());
                        return;
                    }

                    try {
                        // prepare speech recognition
                        SpeechRecognizerExManager.prepare(mContext, mSpeechRecognitionContext.getSpeechRecognitionEngineType().getEngine(), mSpeechRecognitionContext.isRecordingEnabled());

                        // start recognition
                        SpeechRecognizerExManager.startRecognition(
                                mSpeechRecognitionContext.getLocale(),
                                "",
                                mSpeechRecognitionContext.getResponseComplexity(),
                                SpeechRecognitionHandler.this);

                    } catch (final SpeechRecognizerExUnsupportedEngineTypeException e) {
                        // A failure in either prepare or startRecognition lands here and ends the
                        // session with the code matching the exception type.
                        endSpeechRecognition(SAgentErrorCode.RECOGNIZER_UNSUPPORTED_ENGINETYPE_EXCEPTION, null);
                    } catch (final SpeechRecognizerExEngineNotSelectedException e) {
                        endSpeechRecognition(SAgentErrorCode.RECOGNIZER_ENGINE_NOT_SELECTED_EXCEPTION, null);
                    } catch (final SpeechRecognizerExUnsupportedLocaleException e) {
                        endSpeechRecognition(SAgentErrorCode.RECOGNIZER_UNSUPPORTED_LOCALE_EXCEPTION, null);
                    }
                } finally {
                    mLogger.trace("<{}>startSpeechRecognition() run leave", Thread.currentThread().getId());
                }
            }
        });
        mLogger.trace("<{}>startSpeechRecognition() leave", Thread.currentThread().getId());
    }

    @Override
    public void stopSpeechRecognition() {
        try {
            mLogger.trace("<{}>stopSpeechRecognition() enter", Thread.currentThread().getId());

            // Unlike start and restart, this blocks the caller until the task has run on the
            // executor. That task itself only queues the end through endSpeechRecognition, so the
            // context's notification is a further executor step.
            DialogTaskExecutor.runAndWait(new Runnable() {
                @Override
                public void run() {
                    try {
                        mLogger.trace("<{}>stopSpeechRecognition() run enter", Thread.currentThread().getId());

                        // A stop is reported to the context as SERVICE_INTERRUPTED_EXCEPTION with
                        // no result. If the session has already ended, the queued end finds no
                        // context and does nothing.
                        endSpeechRecognition(SAgentErrorCode.SERVICE_INTERRUPTED_EXCEPTION, null);
                    } finally {
                        mLogger.trace("<{}>stopSpeechRecognition() run leave", Thread.currentThread().getId());
                    }
                }
            });
        } catch (final InterruptedException e) {
            // If the wait is interrupted, this only logs and returns normally, so the caller sees
            // no exception.
            mLogger.trace("<{}>stopSpeechRecognition() interrupted", Thread.currentThread().getId());
        } finally {
            mLogger.trace("<{}>stopSpeechRecognition() leave", Thread.currentThread().getId());
        }
    }
}
