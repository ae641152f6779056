package jp.co.draratro.agent.client.sentence;

/**
 * Variables filled into the sentences.
 */
public enum SentenceVariable implements Labeled {

    /** Any text, spoken as it is. */
    ANYTHING_VARIABLE
}
