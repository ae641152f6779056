package com.draratro.csx.sagent.speech_recognizer_ex;

import java.util.List;

/**
 * Types shared by the speech recognizer wrapper and its engines: the listener an engine reports
 * to, and the errors it reports.
 */
public final class SpeechRecognizerEx {

    private SpeechRecognizerEx() {
    }

    /**
     * Errors of a recognition session.
     */
    public enum Error {
        ERROR_AUDIO,
        ERROR_CLIENT,
        ERROR_INSUFFICIENT_PERMISSIONS,
        ERROR_NETWORK,
        ERROR_NETWORK_TIMEOUT,
        ERROR_NO_MATCH,
        ERROR_RECOGNIZER_BUSY,
        ERROR_SERVER,
        ERROR_SPEECH_TIMEOUT,
        ERROR_UNKNOWN
    }

    /**
     * Told the steps of one recognition session.
     */
    public interface Listener {

        /** The engine is about to start. */
        void onPreRecognition();

        /** The engine listens. */
        void onReadyForSpeech();

        /** The user began to speak. */
        void onBeginningOfSpeech();

        /** The user stopped speaking. */
        void onEndOfSpeech();

        /**
         * The input level changed.
         *
         * @param rmsdB level in dB
         */
        void onRmsChanged(int rmsdB);

        /**
         * Intermediate candidates.
         *
         * @param recognizedTextList candidates, best first
         * @param confidenceScoreList their scores
         */
        void onPartialResult(List<String> recognizedTextList, List<Integer> confidenceScoreList);

        /**
         * Final candidates; the session ends.
         *
         * @param recognizedTextList candidates, best first
         * @param confidenceScoreList their scores
         */
        void onResult(List<String> recognizedTextList, List<Integer> confidenceScoreList);

        /**
         * The session failed and ends.
         *
         * @param error the error
         */
        void onError(Error error);
    }
}
