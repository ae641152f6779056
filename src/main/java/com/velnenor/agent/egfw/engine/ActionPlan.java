/*
 * Deprecated plan that runs against a map of goals to their data and can be cancelled.
 */
package com.velnenor.agent.egfw.engine;

import com.velnenor.agent.egfw.engine.impl.Execution;

import java.util.Map;

@Deprecated
public interface ActionPlan {

    Execution.Result execute(Map<Goal, GoalData> goals);

    void cancel();

}
