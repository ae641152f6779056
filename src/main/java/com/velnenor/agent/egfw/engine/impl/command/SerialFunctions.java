/*
 * Runs child steps one after another, each going through prepare and then execute before the next
 * is prepared. prepare only prepares the first child, with the caller's callback; execute then
 * drives the chain, where onExecuteDone polls the next step from pendingQueue and startPrepare and
 * startExecute merge each result's properties into mProperties and carry them forward. The first
 * result that is not a success ends the chain and goes to the caller. runNow empties the queue and
 * cancels the current child, so no further step starts.
 */
package com.velnenor.agent.egfw.engine.impl.command;

import com.velnenor.agent.egfw.engine.Property;
import com.velnenor.agent.egfw.engine.state.StatePrinter;
import com.velnenor.agent.egfw.engine.result.ExecutionResult;
import com.velnenor.agent.egfw.engine.result.ResultCallback;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.util.Preconditions;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;

class SerialFunctions extends BaseCommand {

    private enum SerialState {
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

    /**
     * The child last taken from the queue; runNow cancels it and then clears it.
     */
    private CommandStep currentFunction;
    /**
     * Copied from the list at construction and drained by poll, so each child is taken once.
     */
    private Deque<CommandStep> pendingQueue;
    // will not be updated after prepare
    private List<CommandStep> functions;
    private SerialState state = SerialState.IDLE;
    /**
     * Properties gathered so far, returned with canceled results.
     */
    private Map<Property, Object> mProperties = Collections.emptyMap();

    SerialFunctions(List<CommandStep> functions, CommandExecutor executor) {
        super(executor);
        this.functions = Collections.unmodifiableList(functions);
        this.pendingQueue = new ArrayDeque<>(functions);
    }

    private SerialState setState(SerialState newState) {
        SerialState oldState = state;
        state = newState;
        return oldState;
    }

    private void onPrepareDone(CommandStep function,
                               final ResultCallback callback,
                               ExecutionResult result) {
        // A failed or canceled prepare ends the chain with that result; a success during a cancel
        // stops silently, because runNow has already returned the canceled result.
        if (!ResultFactory.isSuccess(result)) {
            notifyCallback(callback, result);
        } else if (state == SerialState.CANCELLING) {
            return;
        } else {
            startExecute(function, callback, result);
        }
    }

    private void onExecuteDone(CommandStep function, final ResultCallback
            callback, ExecutionResult result) {
        if (!ResultFactory.isSuccess(result)) {
            notifyCallback(callback, result);
        } else if (state == SerialState.CANCELLING) {
            return;
        } else if (pendingQueue.isEmpty()) {
            // The last child's success is the whole chain's result, carrying every merged
            // property.
            notifyCallback(callback, result);
            setState(SerialState.FINISHED);
        } else {
            // The current result goes along as previous so its properties are merged with the next
            // step's.
            startPrepare(pendingQueue.poll(), callback, result);
        }
    }

    private void startPrepare(final CommandStep function, final ResultCallback callback,
                              final ExecutionResult previous) {
        currentFunction = function;

        try {
            function.prepare(new ResultCallback() {
                @Override
                public void onResult(ExecutionResult result) {
                    // Example: previous {a:1} and a prepare result {b:2} give mProperties {a:1,
                    // b:2}; on equal keys the new step's value wins.
                    mProperties = ResultFactory.mergeProperties(previous.getProperties(), result
                            .getProperties());
                    if (ResultFactory.isSuccess(result)) {
                        onPrepareDone(function, callback, ResultFactory.successResult
                                (mProperties));
                        return;
                    }
                    // A canceled or failed prepare is routed to onExecuteDone, which reports any
                    // non-success to the caller just as onPrepareDone would.
                    if (ResultFactory.isCanceled(result)) {
                        onExecuteDone(function, callback, ResultFactory.canceledResult(mProperties));
                        return;
                    }
                    onExecuteDone(function, callback, result);
                }
            });
        } catch (ModuleException error) {
            // A ModuleException thrown while starting the prepare becomes an error result instead
            // of escaping from the callback that started this step.
            onPrepareDone(function, callback, ResultFactory.errorResult(error));
        }
    }

    private void startExecute(final CommandStep function, final ResultCallback callback,
                              final ExecutionResult previous) {
        try {
            function.execute(new ResultCallback() {
                @Override
                public void onResult(ExecutionResult result) {
                    mProperties = ResultFactory.mergeProperties(previous.getProperties(), result
                            .getProperties());
                    if (ResultFactory.isSuccess(result)) {
                        onExecuteDone(function, callback, ResultFactory.successResult
                                (mProperties));
                        return;
                    }
                    if (ResultFactory.isCanceled(result)) {
                        onExecuteDone(function, callback, ResultFactory.canceledResult(mProperties));
                        return;
                    }
                    onExecuteDone(function, callback, result);
                }
            });
        } catch (ModuleException error) {
            onExecuteDone(function, callback, ResultFactory.errorResult(error));
        }
    }

    @Override
    public ExecutionResult runNow() throws ModuleException {
        // A repeated cancel returns an empty canceled result, not the gathered properties.
        if (state == SerialState.CANCELLING) {
            return ResultFactory.canceledResult(Collections.<Property, Object>emptyMap());
        }
        setState(SerialState.CANCELLING);
        ExecutionResult result = ExecutionResult.EMPTY;
        // Emptied first so no further child is taken from the queue.
        pendingQueue.clear();
        if (currentFunction != null) {
            result = currentFunction.runNow();
            currentFunction = null;
        }
        // Example: gathered {a:1} and the current child's cancel result {b:2} give a canceled
        // result with {a:1, b:2}; with no current child the empty result adds nothing.
        mProperties = ResultFactory.mergeProperties(mProperties, result.getProperties());
        return ResultFactory.canceledResult(mProperties);
    }

    @Override
    public void prepare(final ResultCallback callback) throws ModuleException {
        Preconditions.checkState(state == SerialState.IDLE || state == SerialState
                .CANCELLING);

        if (state == SerialState.CANCELLING) {
            notifyCallback(callback, ResultFactory.canceledResult(mProperties));
        } else {
            setState(SerialState.PREPARING);
            // With no children currentFunction stays null, so execute later also reports EMPTY.
            if (pendingQueue.isEmpty()) {
                notifyCallback(callback, ExecutionResult.EMPTY);
                return;
            }

            currentFunction = pendingQueue.poll();
            // The first child is prepared with the caller's callback directly, so its prepare
            // result reaches the caller without going through onPrepareDone.
            currentFunction.prepare(callback);
        }
    }

    @Override
    public void printState(StatePrinter printer) {
        printer.printf("%sSerial Functions State:%s%n", printer.getIndent(), getState());
        printer.begin();
        for (CommandStep function : functions) {
            function.printState(printer);
        }
        printer.end();
    }

    @Override
    public void execute(final ResultCallback callback) throws ModuleException {
        Preconditions.checkState(state == SerialState.PREPARING || state == SerialState
                .CANCELLING);

        if (state == SerialState.CANCELLING) {
            notifyCallback(callback, ResultFactory.canceledResult(mProperties));
        } else {
            setState(SerialState.EXECUTING);

            if (currentFunction == null) {
                notifyCallback(callback, ExecutionResult.EMPTY);
                return;
            }

            // The caller's callback is passed down the chain; onExecuteDone then prepares and
            // executes the remaining children in turn before reporting.
            currentFunction.execute(new ResultCallback() {
                @Override
                public void onResult(ExecutionResult result) {
                    onExecuteDone(currentFunction, callback, result);
                }
            });
        }
    }

    String getState() {
        return state.toString();
    }
}
