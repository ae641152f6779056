package com.velnenor.agent.egfw.engine.impl.scenario;

/**
 * Generic filter interface
 *
 * @param <T> type of the filtering target
 */
public interface PlanFilter<T> {

    /**
     * Matches true if the given item is acceptable to given filter.
     *
     * @param target filtering target
     * @return true if matches
     */
    boolean accept(T target);
}
