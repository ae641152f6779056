package jp.co.draratro.agent.client.sentence;

/**
 * A sentence key known by its name (an enum constant's name), e.g. the key of an utterance.
 */
public interface Named {

    /**
     * @return the key's name
     */
    String name();
}
