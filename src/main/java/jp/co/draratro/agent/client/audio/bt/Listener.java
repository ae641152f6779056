package jp.co.draratro.agent.client.audio.bt;

/**
 * A marker interface of listener types.
 */
public interface Listener {
}
