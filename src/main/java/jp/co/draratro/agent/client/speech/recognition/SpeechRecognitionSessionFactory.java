package jp.co.draratro.agent.client.speech.recognition;

import jp.co.draratro.agent.client.speech.recognition.task.SpeechRecognitionDialogTask;

/**
 * The SpeechRecognitionSession factory.
 */
public final class SpeechRecognitionSessionFactory {

    /**
     * Create the speech recognition session.
     * @param config the configuration of speech recognition
     * @return the instance of SpeechRecognitionSession
     */
    public static SpeechRecognitionSession createSession(final SpeechRecognitionConfig config) {
        // A new dialog task is created on every call. Sessions share nothing through this factory.
        return new SpeechRecognitionDialogTask(config);
    }
}
