package com.velnenor.agent.egfw.engine.util;

/**
 * Transforms a parameter of type P to an object of type R.
 *
 * @param <P> The function's parameter type.
 * @param <R> The object's return type.
 */
public interface Transformer<P, R> {

    /**
     * Transform a parameter to an object.
     *
     * @param parameter The parameter.
     * @return The transformed object.
     */
    R apply(P parameter);
}
