package jp.co.draratro.agent.client.speech.recognition;

/**
 * The controller to start, stop speech recognition directly, notify end with results
 */
public interface SpeechRecognitionController {
    /**
     * Called before startSpeechRecognition with the context used to report the end.
     */
    void prepareSpeechRecognition(SpeechRecognitionContext context);

    void startSpeechRecognition();

    void stopSpeechRecognition();
}
