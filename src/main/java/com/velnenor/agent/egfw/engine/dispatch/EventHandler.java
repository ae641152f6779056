package com.velnenor.agent.egfw.engine.dispatch;

/**
 * Receives the messages a {@link MessageDispatcher} hands out.
 *
 * @param <T> the message type
 */
public interface EventHandler<T> {

    void handle(T message);
}
