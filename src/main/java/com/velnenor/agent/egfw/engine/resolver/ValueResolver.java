package com.velnenor.agent.egfw.engine.resolver;

import java.util.Map;

/**
 * Gives values for the placeholders ({@code {key}}) of an expression.
 */
public interface ValueResolver {

    /**
     * Resolves the placeholders of an expression.
     *
     * @param expression text holding placeholders
     * @return the values by placeholder key; keys without a value are left out
     */
    Map<String, String> resolve(String expression);
}
