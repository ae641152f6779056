/*
 * Runs a command group as a session. Start builds a tree of command steps for the call, wraps it
 * in a task and posts it to the shared executor. There the task prepares the step, executes it if
 * preparation neither failed nor was canceled, and reports one result to the caller. Cancel is
 * also posted, so it runs only after work queued before it, and asks the running step for an
 * immediate result. State events go straight to the running step.
 */
package com.velnenor.agent.egfw.engine.impl.command;

import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.CommandGroup;
import com.velnenor.agent.egfw.engine.CallContext;
import com.velnenor.agent.egfw.engine.command.CommandSession;
import com.velnenor.agent.egfw.engine.result.ExecutionResult;
import com.velnenor.agent.egfw.engine.result.ResultCallback;
import com.velnenor.agent.egfw.engine.state.StatePrinter;
import com.velnenor.agent.egfw.spi.module.ModuleException;

class CommandRunner implements CommandSession {

    private static final String TAG = "b";

    private CommandGroup commandGroup;
    private CommandExecutor executor;

    private CommandTask runningTask;
    private ExecutableFactory factory;

    CommandRunner(CommandGroup commandGroup, CommandExecutor executor, ExecutableFactory factory) {
        Preconditions.checkNotNull(commandGroup);

        this.commandGroup = commandGroup;
        this.executor = executor;
        this.factory = factory;
    }

    private void post(Runnable r) {
        executor.post(r);
    }

    @Override
    public void start(CallContext callContext, final ResultCallback callback) {
        Preconditions.checkNotNull(callback);

        CommandStep step = factory.createExecutable(commandGroup, callContext, executor);
        // After the caller hears the result, the session drops the task, so later cancels and
        // events are ignored.
        runningTask = new CommandTask(step, new ResultCallback() {
            @Override
            public void onResult(ExecutionResult result) {
                callback.onResult(result);
                runningTask = null;
            }
        });

        post(runningTask);
    }

    @Override
    public void onEvent(final StatePrinter statePrinter) {
        if (runningTask == null) {
            return;
        }

        // Runs on the caller's thread, not the executor, so the step can print state while its own
        // task is still in progress.
        runningTask.forwardEvent(statePrinter);
    }

    @Override
    public void cancel() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (runningTask == null) {
                    return;
                }

                runningTask.cancelCommand();
            }
        };

        post(task);
    }

    private static final class CommandTask implements Runnable {

        private CommandStep command;
        private ResultCallback callback;

        private CommandTask(CommandStep command, ResultCallback callback) {
            this.command = command;
            this.callback = callback;
        }

        /**
         * Asks the step for an immediate result through runNow and completes with it, or with an
         * empty failure if that throws.
         */
        private void cancelCommand() {

            if (command == null) {
                complete(ResultFactory.emptyFailureResult());
            } else {

                try {
                    complete(command.runNow());
                } catch (ModuleException ignored) {
                    complete(ResultFactory.emptyFailureResult());
                }
            }
        }

        private void executeCommand() {
            if (command == null) {
                complete(ResultFactory.emptyFailureResult());
            } else {
                try {
                    command.execute(new ResultCallback() {
                        @Override
                        public void onResult(ExecutionResult result) {
                            complete(result);
                        }
                    });
                } catch (ModuleException ignored) {
                    complete(ResultFactory.emptyFailureResult());
                }
            }
        }

        private void forwardEvent(StatePrinter statePrinter) {
            CommandStep command = this.command;
            if (command == null) {
                return;
            }

            command.printState(statePrinter);
        }

        /**
         * One-shot: the first result wins and clears both callback and step. A result arriving
         * later, such as one from execute after a cancel has already completed, is dropped.
         */
        private void complete(ExecutionResult result) {
            if (callback == null) {
                return;
            }

            callback.onResult(result);

            callback = null;
            command = null;
        }

        @Override
        public void run() {
            if (command == null) {
                complete(ResultFactory.emptyFailureResult());
            } else {
                try {
                    command.prepare(new ResultCallback() {
                        @Override
                        public void onResult(ExecutionResult result) {
                            // Stops on failure or cancel; only a clean preparation goes on to
                            // execute, which completes through the same one-shot path.
                            if (result.hasError() || result.isCanceled()) {
                                complete(result);
                                return;
                            }
                            executeCommand();
                        }
                    });
                } catch (ModuleException ignored) {
                    // A module exception from prepare becomes an empty failure result instead of
                    // escaping on the executor thread.
                    complete(ResultFactory.emptyFailureResult());
                }
            }
        }
    }
}
