/*
 * Plans scenarios either as a list for a trigger, or as a single plan for a trigger restricted to
 * the given modes and goal list.
 */
package com.velnenor.agent.egfw.engine;

import com.velnenor.agent.egfw.engine.impl.scenario.ScenarioPlan;

import java.util.Collection;
import java.util.List;

public interface ExecutionPlanner {

    List<ScenarioPlan> plan(Trigger trigger);

    ScenarioPlan plan(Trigger trigger, Collection<Mode> modes,
                      List<Goal> goals);

}
