package com.velnenor.agent.egfw.engine.lang;

/**
 * A parsed part of a component that can be combined with another part of the same kind, when a
 * component is spread over several source files.
 *
 * @param <T> the kind of part this combines with
 */
public interface Mergeable<T> {

    /**
     * Combines this part with the other one and returns the combined part.
     *
     * @throws ParsingException if the two parts contradict each other
     */
    T combine(T other) throws ParsingException;
}
