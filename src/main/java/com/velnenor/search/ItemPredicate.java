package com.velnenor.search;

/**
 * Used to define user definable rules for filtering on rules.
 */
public interface ItemPredicate<T extends Rule> {
    /**
     * Returns true to keep the rule when a collection is filtered.
     */
    boolean matches(T rule);
};
