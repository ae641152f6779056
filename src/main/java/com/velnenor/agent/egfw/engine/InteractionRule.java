/*
 * Links a chain of goals to an action name and its action descriptors.
 */
package com.velnenor.agent.egfw.engine;

import java.util.Collection;

public interface InteractionRule {

    Collection<? extends Goal> getGoalChain();

    String getActionName();

    Collection<? extends ActionDescriptor> getActionDescriptors();

}
