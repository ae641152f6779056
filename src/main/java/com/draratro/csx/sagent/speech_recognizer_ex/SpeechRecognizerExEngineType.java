package com.draratro.csx.sagent.speech_recognizer_ex;

/**
 * Speech recognizer engines the recognizer wrapper knows. Only {@link #GOOGLE} (the platform's
 * {@link android.speech.SpeechRecognizer}) has an engine in this build.
 */
public enum SpeechRecognizerExEngineType {
    GOOGLE,
    NUANCE_NORMAL,
    NUANCE_RECORD,
    NUANCE_VOCON,
    SONY
}
