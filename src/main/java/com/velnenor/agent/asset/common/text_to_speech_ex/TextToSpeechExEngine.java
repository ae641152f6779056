package com.velnenor.agent.asset.common.text_to_speech_ex;

/**
 * The interface of TextToSpeech engine.
 */
public interface TextToSpeechExEngine {

    /**
     * Report completion of speech synthesis.<br>
     */
    @Deprecated
    interface UtteranceCompletedCallback {

        /**
         * Notify the completion of speech synthesize.
         *
         * @param utteranceId utterance id
         */
        @Deprecated
        void onUtteranceCompleted(String utteranceId);
    }

    /**
     * Called when the state of the engine changes.
     */
    interface StateListener {

        /**
         * Notify the state changes of engine.
         *
         * @param available available or not
         */
        void onAvailabilityChanged(boolean available);
    }

    /**
     * Gets engine type.
     * @return engine type
     */
    EngineType getEngineType();

    /**
     * Gets voice name of engine.
     * @return voice name
     */
    String getVoiceName();

    /**
     * Terminates instance.
     */
    void shutdown();

    /**
     * Requests TTS engine to speak specified text.
     * This is an asynchronous method of speech synthesizing e.g. speaking.
     *
     * @param text        text to be spoken
     * @param params      speech parameter
     * @param queueMode   queue mode
     * @param utteranceId utterance id
     * @param callback callback {@link UtteranceCallback}
     * @throws TextToSpeechExLanguageDataMissingException language data error
     * @throws TextToSpeechExSynthesisException           engine is unintended status
     * @throws TextToSpeechExUnsupportedLocaleException     not supported locale
     */
    void startSpeak(String text, TextToSpeechExSpeakParam params, int queueMode,
                    String utteranceId, UtteranceCallback callback)
            throws TextToSpeechExLanguageDataMissingException, TextToSpeechExSynthesisException,
            TextToSpeechExUnsupportedLocaleException;

    /**
     * Synthesizes speech from text for immediate playback or to create a sound file.
     *
     * @param text          text to be synthesized
     * @param params        speech parameter
     * @param filename      path to sound file
     * @param utteranceId   utterance id
     * @param callback      callback {@link UtteranceCallback}
     * @throws TextToSpeechExLanguageDataMissingException language data error
     * @throws TextToSpeechExUnsupportedLocaleException no suited language data found
     */
    void startSynthesizeToFile(String text, TextToSpeechExSpeakParam params,
                                      String filename, String utteranceId,
                                      UtteranceCallback callback)
            throws TextToSpeechExLanguageDataMissingException, TextToSpeechExUnsupportedLocaleException;

    /**
     * Stops speaking all.
     */
    void stop();

}
