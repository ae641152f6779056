/*
 * Lists the speech engine types, each with an integer code and the fully qualified name of its
 * engine class. TOSHIBA alone also names a user dictionary writer class and a pronunciation
 * validator class. EngineTypeLoader matches the constant names case-insensitively against the
 * engine label in the voice data, so renaming a constant changes which labels are accepted.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex;

public enum EngineType {
    /**
     * GOOGLE is also the value that EngineTypeLoader starts from before it reads the label.
     */
    GOOGLE(0, "com.velnenor.agent.asset.common.text_to_speech_ex.google.GoogleTextToSpeechExEngineAutoReinitialize", (String) null, (String) null),
    TOSHIBA(1, "com.velnenor.agent.asset.common.text_to_speech_ex.toshiba_g3.ToshibaG3TextToSpeechExEngine", "com.velnenor.agent.asset.common.text_to_speech_ex.toshiba_g3.ToshibaG3TextToSpeechExUserDictionaryWriter", "com.velnenor.agent.asset.common.text_to_speech_ex.toshiba_g3.ToshibaG3TextToSpeechExPronunciationValidator"),
    ACAPELA(2, "com.velnenor.agent.asset.common.text_to_speech_ex.acapela.AcapelaTextToSpeechExEngine", (String) null, (String) null),
    RENSAVIO(3, "com.velnenor.agent.asset.common.text_to_speech_ex.rensavio.RensavioTextToSpeechExEngine", (String) null, (String) null),
    TOSHIBA_GX2(4, "com.velnenor.agent.asset.common.text_to_speech_ex.toshiba_gx2.ToshibaGx2TextToSpeechExEngine", (String) null, (String) null);

    private final int mIntValue;
    private final String className;
    private final String userDictionaryWriterClassName;
    private final String pronunciationValidatorClassName;

    EngineType(final int intValue, final String className, final String userDictionaryWriterClassName, final String pronunciationValidatorClassName) {
        this.mIntValue = intValue;
        this.className = className;
        this.userDictionaryWriterClassName = userDictionaryWriterClassName;
        this.pronunciationValidatorClassName = pronunciationValidatorClassName;
    }

    /**
     * EngineFactory reads this to choose the class it instantiates reflectively.
     */
    String getClassName() {
        return this.className;
    }
}
