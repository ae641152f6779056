/*
 * Builds the step tree that runs a command group for one call, with its steps using the given
 * executor.
 */
package com.velnenor.agent.egfw.engine.impl.command;

import com.velnenor.agent.egfw.engine.CommandGroup;
import com.velnenor.agent.egfw.engine.CallContext;

interface ExecutableFactory {
    CommandStep createExecutable(CommandGroup commandGroup, CallContext callContext, CommandExecutor executor);
}
