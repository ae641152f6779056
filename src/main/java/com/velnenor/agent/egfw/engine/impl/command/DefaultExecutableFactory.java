/*
 * Builds the command step tree for a command group by walking its block structure recursively.
 * Each block becomes a parallel or serial wrapper over its children, built in index order, and
 * each step becomes a function command.
 */
package com.velnenor.agent.egfw.engine.impl.command;

import com.velnenor.agent.egfw.engine.Command;
import com.velnenor.agent.egfw.engine.CommandGroup;
import com.velnenor.agent.egfw.engine.Event;
import com.velnenor.agent.egfw.engine.CallContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class DefaultExecutableFactory implements ExecutableFactory {

    @Override
    public CommandStep createExecutable(CommandGroup commandGroup, CallContext callContext, CommandExecutor executor) {
        return buildExecutable(commandGroup.getBlock(), callContext, executor);
    }

    private CommandStep buildExecutable(Command.Exec exec, CallContext callContext, CommandExecutor executor) {

        CommandStep result;

        // For example, a serial block holding step A and a parallel block of B and C yields a
        // serial wrapper over A's function command and a parallel wrapper over B and C.
        if (exec instanceof Command.Block) {
            Command.Block block = Command.Block.class.cast(exec);

            List<CommandStep> functionCommands = new ArrayList<>();
            for (int i = 0; i < block.count(); ++i) {
                Command.Exec subExec = block.get(i);
                CommandStep functions = buildExecutable(subExec, callContext, executor);
                functionCommands.add(functions);
            }

            switch (block.getExecutionOrder()) {
                case PARALLEL:
                    result = new ParallelFunctions(functionCommands, executor);
                    break;

                case SERIAL:
                    result = new SerialFunctions(functionCommands, executor);
                    break;

                default:
                    // Unknown orders and unknown exec types are rejected with
                    // IllegalArgumentException while building, before any step runs.
                    throw new IllegalArgumentException("Unknown execution order: " + block.getExecutionOrder());
            }
        } else if (exec instanceof Command.Step) {
            Command.Step step = Command.Step.class.cast(exec);

            // Each step gets the arguments put for its own command, which may be null, while the
            // event and source are the same for every step of one call.
            Map<Command.Argument, Object> arguments = callContext.getArguments(step.getCommand());
            Event event = callContext.getEvent();
            Object source = callContext.getSource();
            result = new FunctionCommand(step, executor, arguments, event, source);
        } else {
            throw new IllegalArgumentException("Unknown exec instance");
        }

        return result;
    }
}
