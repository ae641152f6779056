package com.velnenor.agent.egfw.engine.util;

/**
 * Binary function, i.e., a function accepts 2 arguments and returns
 * a result.
 */
public interface BinaryFunction<T, U, R> {

    /**
     * Invokes the function with the specified argument and returns
     * the result.
     *
     * @param arg1 The first argument.
     * @param arg2 The second argument.
     * @return The result.
     */
    R apply(T arg1, U arg2);
}
