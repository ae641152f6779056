package com.velnenor.agent.egfw.engine.action;

import com.velnenor.agent.egfw.engine.impl.action.ActionPlanImpl;

/**
 * The engine manager that runs actions: it gives the current action dispatcher and builds action
 * plans that run an action through it.
 */
public interface ActionProvider {

    /**
     * Returns the dispatcher running the actions, or null while the manager is not initialized.
     */
    ActionDispatcher getActionExecutor();

    /**
     * Returns a builder of a plan that runs one action.
     */
    ActionPlanImpl.Builder createPlanBuilder();
}
