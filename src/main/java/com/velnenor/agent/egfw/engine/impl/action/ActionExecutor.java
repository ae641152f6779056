/*
 * Runs actions on a single action thread and routes events, cancellations and kill requests to the
 * runners that are currently active. Runner start, event delivery, cancel and kill are all posted
 * through the ActionPoster, so they execute on that thread. The set of running runners is shared
 * across threads and guarded by mLock. A runner enters the set when its ActionStarter runs and
 * leaves it when its listener receives an outcome. Every reader iterates over a copy taken by
 * snapshotRunning, never over the live set.
 */
package com.velnenor.agent.egfw.engine.impl.action;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.Action;
import com.velnenor.agent.egfw.engine.Event;
import com.velnenor.agent.egfw.engine.EventType;
import com.velnenor.agent.egfw.engine.Property;
import com.velnenor.agent.egfw.engine.action.ActionDispatcher;
import com.velnenor.agent.egfw.engine.state.StatePrinter;
import com.velnenor.agent.egfw.engine.impl.EventImpl;
import com.velnenor.agent.egfw.engine.impl.ProcedureImpl;
import com.velnenor.agent.egfw.engine.log.Log;
import com.velnenor.agent.egfw.engine.command.CommandService;
import com.velnenor.agent.egfw.util.Casts;
import com.velnenor.agent.egfw.util.Preconditions;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class ActionExecutor implements ActionDispatcher {

    private static final String TAG = "a";
    
    /**
     * Orders runners from highest to lowest priority. dispatch also uses it to tell where one
     * priority level ends and the next begins.
     */
    private static final Comparator<ActionRunner> priorityComparator
         = PriorityComparators.descendingPriorityComparator();
    
    private ActionFinder actionFinder;
    private ActionRunnerFactory runnerFactory;
    private ActionPoster poster;
    /**
     * Guards runningActions, which is written by the action thread and by outcome callbacks, and
     * read by dump on whatever thread calls it.
     */
    private final Object mLock = new Object();
    private Set<ActionRunner> runningActions = new HashSet<>();
    private CommandService requestFactory;
    
    ActionExecutor(ActionFinder actionFinder, ActionRunnerFactory runnerFactory, CommandService requestFactory, ActionPoster poster) {
        this.actionFinder = actionFinder;
        this.runnerFactory = runnerFactory;
        this.requestFactory = requestFactory;
        this.poster = poster;
    }
    
    /**
     * The copy is taken under the lock so callers can iterate without holding mLock. It also lets
     * runners remove themselves through their listener during the loop without a concurrent
     * modification.
     */
    private List<ActionRunner> snapshotRunning() {
        synchronized (mLock) {
            return new ArrayList<>(runningActions);
        }
    }
    
    // Creates the START event of the action's embedded component
    private Event createStartEvent(Action action, Event event) throws ResolveException {
        // Resolves START through the component that owns the action: System.Embedded, then
        // category Action, then name START. A failure at any step throws ResolveException, which
        // start turns into a null id; the action must be a ProcedureImpl for the cast.
        EventType eventType = ((ProcedureImpl)action).getComponent()
                    .findComponentByName("System.Embedded")
                    .findEventCategoryByName("Action")
                    .findByName("START");
        // Parameters of the triggering event are carried into the start event; with no event the
        // map is null.
        Map<String, Object> parameterMap = event != null
                ? Casts.<Map<String, Object>>cast(event.getParameters())
                : null;
        return new EventImpl(((EventImpl.Type)eventType), null, parameterMap, null);
    }
    
    private boolean postToActionThread(Runnable r) {
        return this.poster.post(r);
    }

    /**
     * Kills the runners that are present when the posted task runs, not those present at the call.
     * Returns false only when the task could not be queued.
     */
    boolean killAll() {
        return postToActionThread(new Runnable() {
            @Override
            public void run() {
                for (ActionRunner runner : snapshotRunning()) {
                    runner.kill();
                }
            }
        });
    }
    
    /**
     * Holds everything needed to start one runner, so that registration, startup and the first
     * event all happen together on the action thread.
     */
    private final class ActionStarter implements Runnable {
        private ActionRunner runner;
        private Map<Property, Object> properties;
        private ActionListener listener;
        private Event event;

        private ActionStarter(ActionRunner runner, Map<Property, Object> properties, ActionListener listener, Event event) {
            this.runner = runner;
            this.properties = properties;
            this.listener = listener;
            this.event = event;
        }
        
        // Removes the runner from the running set once it has an outcome
        private ActionListener wrapListener(final ActionListener wrapped) {
            // Removal happens before the caller's listener is told, so that listener already sees
            // the runner gone from the running set.
            return new ActionListener() {
                @Override
                public void onOutcome(ActionOutcome outcome) {
                    synchronized (mLock) {
                        runningActions.remove(ActionStarter.this.runner);
                    }
                    wrapped.onOutcome(outcome);
                }
            };
        }

        @Override
        public void run() {
            // Registration comes before start. An outcome reported synchronously during start or
            // the first event then still finds the runner and removes it, instead of the runner
            // being added afterwards and left in the set.
            synchronized (mLock) {
                runningActions.add(this.runner);
            }
            runner.start(requestFactory, this.properties, wrapListener(this.listener));
            // The start event is the first event the runner receives, delivered right after start.
            runner.handleEvent(this.event);
        }
    }
    
    /**
     * Returns null when no runner can be created, the start event cannot be resolved or the start
     * task cannot be queued. Otherwise the
     * id is returned before the runner starts on the action thread.
     */
    @Override
    public UUID start(String actionName, Event event, final Map<Property, Object> properties, final ActionListener listener) {
        Preconditions.checkNotEmpty(actionName);
        Preconditions.checkArgument(listener != null);
        
        final Action action = this.actionFinder.findAction(actionName);
        // A null runner is the only case handled here; the finder's null for an unknown action is
        // passed straight to the factory.
        final ActionRunner runner = this.runnerFactory.createRunner(action);
        if (runner == null) {
            return null;
        }
        // The id is read now so it can be returned even though the runner only starts later on the
        // action thread.
        UUID actionId = runner.getId();
        
        try {
            Event newEvent = createStartEvent(action, event);
            // When posting fails the starter never ran, so the runner is not in the running set
            // and nothing needs undoing.
            if (!postToActionThread(new ActionStarter(runner, properties, listener, newEvent))) {
                return null;
            }
        } catch (ResolveException e) { 
            Log.warnCategory(TAG,
                    "Could not find definition of start event. Failed sending start event to: " + runner.getName());
            return null;
        }
        return actionId;
    }
    
    @Override
    public boolean dispatch(final Event event) {
        Preconditions.checkArgument(event != null);
        return postToActionThread(new Runnable() {
            @Override
            public void run() {
                List<ActionRunner> runners = snapshotRunning();

                // Runners are offered the event in priority order; once one has
                // handled it, runners of lower priority are skipped
                Collections.sort(runners, priorityComparator);
                boolean goalFinished = false;
                ActionRunner previousRunner = null;
                for(ActionRunner runner : runners) {
                    // Example: priorities 5, 5, 3 with the first 5 handling the event. The second
                    // 5 still compares equal and is offered the event; at 3 the compare is
                    // non-zero and the loop returns.
                    if (goalFinished && priorityComparator.compare(runner, previousRunner) != 0) {
                        return;
                    }
                    // An event with a key goes only to the runner whose id equals it; a keyless
                    // event is offered to every runner.
                    if (event.getKey() == null || runner.getId().equals(event.getKey())) {
                        goalFinished |= runner.handleEvent(event);
                    }
                    previousRunner = runner;
                }
            }
        });
    }
    
    @Override
    public boolean cancel(final UUID goalId) {
        return postToActionThread(new Runnable() {
            @Override
            public void run() {
                // Every running runner whose id matches is cancelled; an unknown id matches
                // nothing. The boolean result only reports whether the task was queued.
                List<ActionRunner> runners = snapshotRunning();
                for(ActionRunner runner : runners) {
                    if (runner.getId().equals(goalId)) {
                        runner.cancel();
                    }
                }
            }
        });

    }

    @Override
    public void dump(PrintWriter pw) {
        // Runs on the caller's thread over a snapshot, so runner states may change while they are
        // being printed.
        final StatePrinter printer = new StatePrinter(pw);
        printer.printf("ActionExecutor:%n");
        List<ActionRunner> runners = snapshotRunning();
        if (runners.isEmpty()) {
            printer.printf("No action running%n");
        } else {
            for (ActionRunner runner : runners) {
                runner.dump(printer);
            }
        }
    }
}
