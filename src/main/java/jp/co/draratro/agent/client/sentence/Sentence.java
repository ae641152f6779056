package jp.co.draratro.agent.client.sentence;

/**
 * A sentence of the common system resources, looked up by its name.
 */
public interface Sentence extends Named {
}
