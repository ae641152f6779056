package jp.co.draratro.agent.client.sentence;

/**
 * Sentences of the dialog read from the common system resources.
 */
public enum DialogSentence implements Sentence {

    /** Speaks the text given in {@link SentenceVariable#ANYTHING_VARIABLE} as it is. */
    DIALOG_TTS_DIRECT_SPEAK
}
