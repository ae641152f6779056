package com.draratro.csx.sagent.speech_recognizer_ex;

import android.content.Context;

import com.draratro.csx.sagent.speech_recognizer_ex.state.RecognizerState;
import com.draratro.csx.sagent.speech_recognizer_ex.timing.GoogleRecognizer;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.List;
import java.util.Locale;

/**
 * Runs the speech recognizer engine prepared last. {@link #prepare} chooses the engine (null
 * chooses none), {@link #startRecognition} starts a session on it and {@link #close} releases it.
 */
public final class SpeechRecognizerExManager {

    private static Context sContext;

    private static SpeechRecognizerExEngineType sEngineType;

    private static RecognitionEngine sEngine;

    private SpeechRecognizerExManager() {
    }

    /**
     * Chooses the engine for the next sessions. The engine of another type, if any, is closed.
     *
     * @param context a context
     * @param engineType the engine, or null for none
     * @param recordingEnabled whether sessions are recorded (this build records none)
     */
    public static synchronized void prepare(final Context context, final SpeechRecognizerExEngineType engineType,
            final boolean recordingEnabled) {
        sContext = context;
        if (sEngine != null && sEngine.getEngineType() != engineType) {
            sEngine.close();
            sEngine = null;
        }
        sEngineType = engineType;
    }

    /**
     * Starts a recognition session on the prepared engine.
     *
     * @param locale language of the user's speech
     * @param socketName name of the session
     * @param complexity how complex an answer the dialog waits for
     * @param listener told the steps of the session
     * @throws SpeechRecognizerExEngineNotSelectedException if no engine was prepared
     * @throws SpeechRecognizerExUnsupportedEngineTypeException if the type has no engine here
     * @throws SpeechRecognizerExUnsupportedLocaleException if no locale is given
     */
    public static synchronized void startRecognition(final Locale locale, final String socketName,
            final ResponseComplexity complexity, final SpeechRecognizerEx.Listener listener) {
        if (sEngineType == null || sContext == null) {
            throw new SpeechRecognizerExEngineNotSelectedException("no engine prepared");
        }
        if (locale == null) {
            throw new SpeechRecognizerExUnsupportedLocaleException("null locale");
        }
        if (sEngine == null) {
            sEngine = new GoogleRecognizer(sContext, sEngineType);
        }
        RecognizerState.setLastRecognitionTime(System.currentTimeMillis());
        sEngine.start(locale, socketName, complexity, new SessionEndListener(listener));
    }

    /**
     * Ends any session and releases the engine.
     */
    public static synchronized void close() {
        RecognizerState.setLastRecognitionTime(0);
        if (sEngine != null) {
            sEngine.close();
            sEngine = null;
        }
    }

    /**
     * Hands every step on to the session's listener and clears the recognizer state when the
     * session ends with a result or an error.
     */
    private static final class SessionEndListener implements SpeechRecognizerEx.Listener {

        private final SpeechRecognizerEx.Listener mListener;

        SessionEndListener(SpeechRecognizerEx.Listener listener) {
            mListener = listener;
        }

        @Override
        public void onPreRecognition() {
            mListener.onPreRecognition();
        }

        @Override
        public void onReadyForSpeech() {
            mListener.onReadyForSpeech();
        }

        @Override
        public void onBeginningOfSpeech() {
            mListener.onBeginningOfSpeech();
        }

        @Override
        public void onEndOfSpeech() {
            mListener.onEndOfSpeech();
        }

        @Override
        public void onRmsChanged(int rmsdB) {
            mListener.onRmsChanged(rmsdB);
        }

        @Override
        public void onPartialResult(List<String> recognizedTextList, List<Integer> confidenceScoreList) {
            mListener.onPartialResult(recognizedTextList, confidenceScoreList);
        }

        @Override
        public void onResult(List<String> recognizedTextList, List<Integer> confidenceScoreList) {
            RecognizerState.setLastRecognitionTime(0);
            mListener.onResult(recognizedTextList, confidenceScoreList);
        }

        @Override
        public void onError(SpeechRecognizerEx.Error error) {
            RecognizerState.setLastRecognitionTime(0);
            mListener.onError(error);
        }
    }
}
