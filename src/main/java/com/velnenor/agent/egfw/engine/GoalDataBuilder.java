/*
 * Fluent builder whose put returns the builder, so calls chain before build.
 */
package com.velnenor.agent.egfw.engine;

public interface GoalDataBuilder {

    GoalDataBuilder put(String key, Object value);

    GoalData build();

}
