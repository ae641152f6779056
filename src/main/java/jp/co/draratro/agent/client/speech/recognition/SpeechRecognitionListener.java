/*
 * Progress callbacks that a session's config may carry. The dialog task's context hands them to
 * the controller.
 */
package jp.co.draratro.agent.client.speech.recognition;

public interface SpeechRecognitionListener {
    void onPartialResult(SpeechRecognitionResult partialResult);

    void onRmsChanged(int rmsdB);

    void onEndOfSpeech();

    void onReadyForSpeech();

    void onPreRecognition();

    void onBeginningOfSpeech();
}
