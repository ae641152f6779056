/*
 * Phase of a module call; ModuleExecutionContext sends its name() to the engine.
 */
package com.velnenor.agent.egfw.plugin;

public enum ExecutionAction {
    PREPARE,
    EXECUTE,
    CANCEL,
}
