package jp.co.draratro.agent.client.sentence;

/**
 * A variable of a sentence, known by its label (an enum constant's name).
 */
public interface Labeled {

    /**
     * @return the variable's label
     */
    String name();
}
