/*
 * Wraps one step's executor as a command with a two-phase prepare/execute cycle and a cancel
 * through runNow. prepare and execute each store the caller's callback in a field, build a context
 * from the base one carrying two executor-side callbacks, and hand it to the executor. Whichever
 * executor callback fires goes through notifyPrepared or notifyExecuted, which post the delivery
 * and clear the field, so the caller hears one result per phase. The state field keeps the order
 * IDLE, PREPARING, EXECUTING, FINISHED, while CANCELLING makes any later prepare or execute answer
 * canceled at once.
 */
package com.velnenor.agent.egfw.engine.impl.command;

import com.velnenor.agent.egfw.engine.Command;
import com.velnenor.agent.egfw.engine.Event;
import com.velnenor.agent.egfw.engine.Executor;
import com.velnenor.agent.egfw.engine.ModuleExecutionContext;
import com.velnenor.agent.egfw.engine.Property;
import com.velnenor.agent.egfw.engine.state.StatePrinter;
import com.velnenor.agent.egfw.engine.impl.IDImpl;
import com.velnenor.agent.egfw.engine.log.Log;
import com.velnenor.agent.egfw.engine.result.ExecutionResult;
import com.velnenor.agent.egfw.engine.result.ResultCallback;
import com.velnenor.agent.egfw.spi.module.CheckableCompletionCallback;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.util.Casts;
import com.velnenor.agent.egfw.util.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Runtime function command.
 */
class FunctionCommand extends BaseCommand {

    /**
     * IDLE, PREPARING, EXECUTING, FINISHED is the normal path; runNow can move the command to
     * CANCELLING from any state.
     */
    private enum FunctionState {
        IDLE,
        //when this class is constructed.
        PREPARING,
        //when prepare is called.
        EXECUTING,
        //when execute is called.
        CANCELLING,
        //when it's canceling (or canceled).
        FINISHED,
        //when it's done (or finished successfully).
    }


    private final static String TAG = "m";
    /**
     * Taken from the step's command; when null the step has nothing to run, so prepare and execute
     * report an empty result at once and runNow cancels nothing.
     */
    private Executor executor2;
    private FunctionState state = FunctionState.IDLE;
    /**
     * Holds the caller's prepare callback only until the first prepare result is delivered; null
     * means no one is waiting.
     */
    private ResultCallback prepareCallback;
    /**
     * Same rule for the execute phase; clearing it also moves the command to FINISHED unless it is
     * cancelling.
     */
    private ResultCallback executeCallback;
    /**
     * Base context with parameters, step, call source, event and a fresh ID; each phase builds a
     * new context from it with its own callbacks, and collectValues reads the produced values back
     * from this base context.
     */
    private CommandExecutionContext context;

    /**
     * Constructor
     *
     * @param step            Function information
     * @param executor        Function Executor
     * @param functionParams  The input parameters
     * @param event           The event
     * @param eventCallSource The event call source
     */
    FunctionCommand(Command.Step step, CommandExecutor executor,
                    Map<Command.Argument, Object> functionParams, Event event,
                    Object eventCallSource) {
        super(executor);
        this.executor2 = step.getCommand().getExecutor();
        this.context = new CommandExecutionContext.CommandExecutionContextBuilder().withParameters
                (functionParams).withStep(step).withSource(eventCallSource).withId(new IDImpl()).withEvent(event).build();
    }

    /**
     * Set as the checkable callback for prepare: completion reports an empty success, cancel
     * reports canceled with no properties, and an error wraps the throwable.
     */
    private CheckableCompletionCallback createPrepareCallback() {
        return new CheckableCompletionCallback() {
            @Override
            public void onCancel() {
                notifyPrepared(ResultFactory.canceledResult(Collections.<Property, Object>emptyMap()));

            }

            @Override
            public void onComplete() {
                Log.traceCategory(TAG, "Prepare complete!");
                notifyPrepared(ExecutionResult.EMPTY);
            }

            @Override
            public void onError(Throwable error) {
                notifyPrepared(ResultFactory.errorResult(error));
            }
        };
    }

    /**
     * Passed as the prepare callback of the context; its onComplete is empty, so only the
     * checkable callback reports a successful prepare, while cancel and error from either one
     * reach the caller.
     */
    private CheckableCompletionCallback createPrepareErrorCallback() {
        return new CheckableCompletionCallback() {
            @Override
            public void onCancel() {
                notifyPrepared(ResultFactory.canceledResult(Collections.<Property, Object>emptyMap()));
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable error) {
                notifyPrepared(ResultFactory.errorResult(error));
            }
        };
    }

    /**
     * Execute-phase checkable callback: both success and cancel read the executor's output through
     * collectValues, so a cancelled run still returns what was produced; an error result carries
     * no properties.
     */
    private CheckableCompletionCallback createExecuteCallback() {
        return new CheckableCompletionCallback() {
            @Override
            public void onCancel() {
                Map<? extends Property, ?> propertyMap = collectValues(context);
                notifyExecuted(ResultFactory.canceledResult(propertyMap));
            }

            @Override
            public void onComplete() {
                Log.traceCategory(TAG, "Execute complete!");
                Map<? extends Property, ?> propertyMap = collectValues(context);
                notifyExecuted(ResultFactory.successResult(propertyMap));
            }

            @Override
            public void onError(Throwable error) {
                notifyExecuted(ResultFactory.errorResult(error));
            }
        };
    }

    /**
     * Like the prepare error callback: onComplete does nothing and a cancel reports no properties,
     * unlike the checkable one.
     */
    private CheckableCompletionCallback createExecuteErrorCallback() {
        return new CheckableCompletionCallback() {
            @Override
            public void onCancel() {
                notifyExecuted(ResultFactory.canceledResult(Collections.<Property, Object>emptyMap()));
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable error) {
                notifyExecuted(ResultFactory.errorResult(error));
            }
        };
    }

    private FunctionState setState(FunctionState newState) {
        FunctionState oldState = state;
        state = newState;
        return oldState;
    }

    /**
     * Keeps only entries whose key is a Property, dropping other keys, and a null values map
     * yields an empty map. Example: values {p1→5, "x"→7} with p1 a Property give {p1→5}.
     */
    private Map<? extends Property, ?> collectValues(ModuleExecutionContext context) {
        Map<?, ?> values = context.getValues();
        if (values == null) {
            return Collections.emptyMap();
        }
        Map<Property, Object> toBeAdded = new HashMap<>();
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            if (entry.getKey() instanceof Property) {
                toBeAdded.put((Property) Casts.cast(entry.getKey()), entry.getValue());
            }
        }
        return toBeAdded;
    }

    private void notifyPrepared(final ExecutionResult result) {
        post(new Runnable() {
            @Override
            public void run() {
                // Both executor callbacks and runNow may post results for the same phase; the null
                // check plus clearing in finally lets only the first delivered result reach the
                // caller, even if onResult throws.
                if (prepareCallback != null) {
                    try {
                        prepareCallback.onResult(result);
                    } finally {
                        prepareCallback = null;
                    }
                }
            }
        });
    }

    private void notifyExecuted(final ExecutionResult result) {
        post(new Runnable() {
            @Override
            public void run() {
                if (executeCallback != null) {
                    try {
                        executeCallback.onResult(result);
                    } finally {
                        executeCallback = null;
                        // A cancel that arrived first keeps CANCELLING, so a cancelled command is
                        // never shown as FINISHED in getState.
                        if (state != FunctionState.CANCELLING) {
                            setState(FunctionState.FINISHED);
                        }
                    }
                }
            }
        });
    }

    /**
     * Acts as the cancel: CANCELLING is set first, so any prepare or execute called later answers
     * canceled without touching the executor.
     */
    @Override
    public ExecutionResult runNow() throws ModuleException {
        Log.traceCategory(TAG, "Cancel start!");
        setState(FunctionState.CANCELLING);

        Map<? extends Property, ?> properties;
        if (executor2 == null) {
            properties = Collections.emptyMap();
        } else {
            // Posts canceled results to whichever caller callbacks are still waiting; fields
            // already cleared make these no-ops. The executor is then told to cancel, and the
            // values written so far become the returned properties.
            notifyPrepared(ResultFactory.canceledResult(Collections.<Property, Object>emptyMap()));
            notifyExecuted(ResultFactory.canceledResult(Collections.<Property, Object>emptyMap()));

            CommandExecutionContext cancelContext = new CommandExecutionContext
                    .CommandExecutionContextBuilder(context).build();
            executor2.cancel(cancelContext);
            properties = collectValues(context);
        }
        return ResultFactory.canceledResult(properties);
    }

    @Override
    public void prepare(final ResultCallback callback) throws ModuleException {
        // prepare is allowed from IDLE or after a cancel; a second prepare otherwise fails the
        // check.
        Preconditions.checkState(state == FunctionState.IDLE || state == FunctionState
                .CANCELLING);

        Log.traceCategory(TAG, "Prepare start!");
        if (state == FunctionState.CANCELLING) {
            notifyCallback(callback, ResultFactory.canceledResult(Collections.<Property, Object>emptyMap()));
        } else {
            setState(FunctionState.PREPARING);
            if (executor2 == null) {
                notifyCallback(callback, ExecutionResult.EMPTY);
            } else {
                // The field keeps the caller's callback; the local variables of the same name
                // below are the executor-side callbacks, which end in notifyPrepared and so reach
                // this field.
                prepareCallback = callback;
                CheckableCompletionCallback prepareCallback = createPrepareCallback();
                CheckableCompletionCallback prepareErrorCallback = createPrepareErrorCallback();
                CommandExecutionContext prepareContext =
                        new CommandExecutionContext.CommandExecutionContextBuilder(context)
                                .withPrepareCallback(prepareErrorCallback)
                                .withCheckableCallback(prepareCallback)
                                .build();
                executor2.prepare(prepareContext);
            }
        }
    }

    @Override
    public void printState(StatePrinter printer) {
        // String.valueOf prints "null" when there is no executor.
        printer.printf("%sFunction name:%s State:%s%n", printer.getIndent(), String.valueOf(executor2), getState());
    }

    @Override
    public void execute(final ResultCallback callback) throws ModuleException {
        // execute needs a prior prepare (PREPARING) or a cancel; calling it from IDLE or after
        // FINISHED fails the check.
        Preconditions.checkState(state == FunctionState.PREPARING || state == FunctionState
                .CANCELLING);

        Log.traceCategory(TAG, "Execute start!");
        if (state == FunctionState.CANCELLING) {
            notifyCallback(callback, ResultFactory.canceledResult(Collections.<Property, Object>emptyMap()));
        } else {
            setState(FunctionState.EXECUTING);
            if (executor2 == null) {
                // With no executor the command finishes at once: the empty result is handed to
                // notifyCallback and the state goes straight to FINISHED.
                notifyCallback(callback, ExecutionResult.EMPTY);
                setState(FunctionState.FINISHED);
            } else {
                executeCallback = callback;
                CheckableCompletionCallback executeCallback = createExecuteCallback();
                CheckableCompletionCallback executeErrorCallback = createExecuteErrorCallback();
                CommandExecutionContext executeContext =
                        new CommandExecutionContext.CommandExecutionContextBuilder(context)
                                .withExecuteCallback(executeErrorCallback)
                                .withCheckableCallback(executeCallback)
                                .build();
                executor2.execute(executeContext);
            }
        }
    }

    String getState() {
        return state.toString();
    }
}
