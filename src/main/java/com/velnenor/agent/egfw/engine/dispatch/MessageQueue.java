package com.velnenor.agent.egfw.engine.dispatch;

/**
 * A queue that messages are posted to for later dispatch.
 *
 * @param <T> the message type
 */
public interface MessageQueue<T> {

    void post(T message);
}
