/*
 * Runs a list of child steps side by side: prepare and execute each start every child at once,
 * giving each its own callback from a ParallelTracker that merges their properties and reports one
 * result to the caller. A success is reported only after every child succeeds; the first canceled
 * or failed child ends the phase at once and later child results are ignored. runNow cancels the
 * children still active and returns their combined properties.
 */
package com.velnenor.agent.egfw.engine.impl.command;

import com.velnenor.agent.egfw.engine.Property;
import com.velnenor.agent.egfw.engine.state.StatePrinter;
import com.velnenor.agent.egfw.engine.result.ExecutionResult;
import com.velnenor.agent.egfw.engine.result.ResultCallback;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.util.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class ParallelFunctions extends BaseCommand {

    private enum ParallelState {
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
     * The children that execute and runNow act on: set to the full list when prepare starts, and
     * emptied after a failed or canceled prepare, after execute completes, or once runNow has
     * cancelled them.
     */
    private List<CommandStep> activeFunctions = Collections.emptyList();
    private List<CommandStep> functions;
    private ParallelState state = ParallelState.IDLE;


    ParallelFunctions(List<CommandStep> functions, CommandExecutor executor) {
        super(executor);
        this.functions = Collections.unmodifiableList(functions);
    }

    private ParallelState setState(ParallelState newState) {
        ParallelState oldState = state;
        state = newState;
        return oldState;
    }

    @Override
    public ExecutionResult runNow() throws ModuleException {
        // A second cancel returns an empty canceled result instead of cancelling the children
        // again.
        if (state == ParallelState.CANCELLING) {
            return ResultFactory.canceledResult(Collections.<Property, Object>emptyMap());
        }
        setState(ParallelState.CANCELLING);
        if (activeFunctions.isEmpty()) {
            return ResultFactory.canceledResult(Collections.<Property, Object>emptyMap());
        }
        Map<Property, Object> properties = new HashMap<>();
        for (CommandStep function : activeFunctions) {
            // Clearing the field does not stop the loop, which keeps iterating the list it started
            // with; each child's runNow result is merged, and on duplicate keys the later child's
            // value wins.
            activeFunctions = Collections.emptyList();
            // Do not forget to assign properties
            properties.putAll(function.runNow().getProperties());
        }
        return ResultFactory.canceledResult(properties);
    }

    @Override
    public void prepare(final ResultCallback callback) throws ModuleException {
        Preconditions.checkState(state == ParallelState.IDLE || state == ParallelState
                .CANCELLING);

        ExecutionResult result;
        if (state == ParallelState.CANCELLING) {
            result = ResultFactory.canceledResult(Collections.<Property, Object>emptyMap());
        } else {
            setState(ParallelState.PREPARING);
            // An empty child list ends prepare at once with an empty result; activeFunctions then
            // stays empty, so execute also answers EMPTY.
            if (functions.isEmpty()) {
                result = ExecutionResult.EMPTY;
            } else {
                activeFunctions = functions;
                ParallelTracker.Listener listener = new ParallelTracker.Listener() {
                    @Override
                    public void onComplete(ExecutionResult result) {
                        // After a failed or canceled prepare no child should be executed or
                        // cancelled, so the active list is dropped.
                        if (!ResultFactory.isSuccess(result)) {
                            activeFunctions = Collections.emptyList();
                        }
                        notifyCallback(callback, result);
                    }
                };
                ParallelTracker parallelTracker = new ParallelTracker(listener, activeFunctions
                        .size());
                for (CommandStep function : activeFunctions) {
                    function.prepare(parallelTracker.newChildCallback());
                }
                // The tracker's listener reports to the caller, so the shared notify below must be
                // skipped here.
                return;
            }
        }
        notifyCallback(callback, result);
    }

    @Override
    public void printState(StatePrinter printer) {
        printer.printf("%sParallel Functions State:%s%n", printer.getIndent(), getState());
        printer.begin();
        for (CommandStep function : functions) {
            function.printState(printer);
        }
        printer.end();
    }

    @Override
    public void execute(final ResultCallback callback) throws ModuleException {
        Preconditions.checkState(state == ParallelState.PREPARING || state == ParallelState
                .CANCELLING);

        if (state == ParallelState.CANCELLING) {
            notifyCallback(callback, ResultFactory.canceledResult(Collections.<Property, Object>emptyMap()));
            return;
        }

        setState(ParallelState.EXECUTING);
        // Nothing to run: the tracker would never report a result
        if (activeFunctions.isEmpty()) {
            notifyCallback(callback, ExecutionResult.EMPTY);
            return;
        }
        ParallelTracker.Listener listener = new ParallelTracker.Listener() {
            @Override
            public void onComplete(ExecutionResult result) {
                activeFunctions = Collections.emptyList();
                notifyCallback(callback, result);
                // A cancel during execution keeps CANCELLING instead of FINISHED.
                if (state != ParallelState.CANCELLING) {
                    setState(ParallelState.FINISHED);
                }
            }
        };
        ParallelTracker parallelTracker = new ParallelTracker(listener, activeFunctions.size());
        for (CommandStep function : activeFunctions) {
            function.execute(parallelTracker.newChildCallback());
        }
    }

    String getState() {
        return state.toString();
    }

    /**
     * Counts child results for one phase: remaining starts at the number of children and drops by
     * one per success, and pendingIds holds one id per child callback. Example with three
     * children: results {a:1} and {b:2} leave remaining at 1; a third success {a:9} brings it to 0
     * and reports success {a:9, b:2}.
     */
    private static final class ParallelTracker {
        interface Listener {

            void onComplete(ExecutionResult result);
        }

        private Map<? extends Property, ?> mProperties = Collections.emptyMap();
        private Listener listener;
        private int remaining;
        private List<UUID> pendingIds;

        private ParallelTracker(Listener listener, int remaining) {
            this.listener = listener;
            this.remaining = remaining;
            this.pendingIds = new ArrayList<>();
        }

        private ResultCallback newChildCallback() {
            // Must be called once per child, since remaining was fixed in the constructor from the
            // list size.
            final UUID id = UUID.randomUUID();
            pendingIds.add(id);
            return new ResultCallback() {
                @Override
                public void onResult(ExecutionResult result) {
                    onChildComplete(result, id);
                }
            };
        }

        private void onChildComplete(ExecutionResult result, UUID id) {
            // listener becomes null after a cancel or error has been reported, so every later
            // result is ignored.
            if (listener == null) {
                return;
            }
            // A callback invoked a second time finds its id already removed and is ignored.
            if (!pendingIds.remove(id)) {
                return;
            }
            // A cancel reports at once with the properties merged so far plus those of the
            // canceled child.
            if (ResultFactory.isCanceled(result)) {
                mProperties = ResultFactory.mergeProperties(mProperties, result.getProperties());
                listener.onComplete(ResultFactory.canceledResult(mProperties));
                listener = null;
                return;
            }
            // An error is passed on unchanged; properties merged from earlier children are not
            // included.
            if (ResultFactory.hasError(result)) {
                listener.onComplete(result);
                listener = null;
                return;
            }
            remaining--;
            mProperties = ResultFactory.mergeProperties(mProperties, result.getProperties());
            if (remaining == 0) {
                listener.onComplete(ResultFactory.successResult(mProperties));
            }
        }
    }
}
