/*
 * Plan filter that passes only non-null plans; accept casts its argument, so a non-null object of
 * another type throws ClassCastException.
 */
package com.velnenor.agent.egfw.engine.impl.scenario;

/**
 * Filters for plans that are non-null.
 */
class NonNullFilter implements PlanFilter {

    private static final String TAG = "m";

    public boolean isNonNull(ScenarioPlan t) {
        return t != null;
    }

    @Override
    public boolean accept(Object o) {
        return isNonNull((ScenarioPlan) o);
    }

}
