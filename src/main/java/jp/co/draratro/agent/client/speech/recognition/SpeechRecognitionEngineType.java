/*
 * Lists the recognizer engines a SpeechRecognitionContext can ask for, each wrapping the
 * SpeechRecognizerExEngineType of the same name; SpeechRecognitionHandler passes the wrapped value
 * from getEngine() to SpeechRecognizerExManager.prepare when it starts recognition.
 */
package jp.co.draratro.agent.client.speech.recognition;

import com.draratro.csx.sagent.speech_recognizer_ex.SpeechRecognizerExEngineType;

/**
 * Speech recognizer engine type.
 */
public enum SpeechRecognitionEngineType {
    GOOGLE(SpeechRecognizerExEngineType.GOOGLE),
    NUANCE_NORMAL(SpeechRecognizerExEngineType.NUANCE_NORMAL),
    NUANCE_RECORD(SpeechRecognizerExEngineType.NUANCE_RECORD),
    NUANCE_VOCON(SpeechRecognizerExEngineType.NUANCE_VOCON),
    SONY(SpeechRecognizerExEngineType.SONY);

    private final SpeechRecognizerExEngineType mEngine;

    SpeechRecognitionEngineType(final SpeechRecognizerExEngineType engine) {
        mEngine = engine;
    }

    public SpeechRecognizerExEngineType getEngine() {
        return mEngine;
    }
}
