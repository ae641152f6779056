package com.velnenor.agent.egfw.engine.impl.scenario;

import com.velnenor.agent.egfw.ResolveException;

/**
 * Exception for a goal that cannot be achieved.
 */
public class UnachievableGoalException extends ResolveException {}
