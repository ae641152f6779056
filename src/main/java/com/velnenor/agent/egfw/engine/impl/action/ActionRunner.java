/*
 * Drives one action through its life, from IDLE to RUNNING when start stores the command service,
 * rule properties and listener. Each handleEvent matches the event through ActionHelper against
 * the action's interaction rule and picks a weighted command group. If no response is pending, or
 * the new type outranks the pending one, it cancels the current session and starts a new one.
 * Session results are posted to the poster's looper and passed to handleResponse, which stores
 * returned properties. For ERROR, CANCEL or NEXT types, or failed and aborted results, it calls
 * finish to notify the listener once. kill feeds a synthetic cancel through the same path and
 * leaves the runner CANCELLING.
 */
package com.velnenor.agent.egfw.engine.impl.action;

import static com.velnenor.agent.egfw.engine.ActionDescriptor.Type.CANCEL;
import static com.velnenor.agent.egfw.engine.ActionDescriptor.Type.ERROR;
import static com.velnenor.agent.egfw.engine.ActionDescriptor.Type.NEXT;

import com.velnenor.agent.egfw.engine.Action;
import com.velnenor.agent.egfw.engine.ActionDescriptor;
import com.velnenor.agent.egfw.engine.Command;
import com.velnenor.agent.egfw.engine.Command.Argument;
import com.velnenor.agent.egfw.engine.CommandGroup;
import com.velnenor.agent.egfw.engine.Event;
import com.velnenor.agent.egfw.engine.InteractionRule;
import com.velnenor.agent.egfw.engine.Property;
import com.velnenor.agent.egfw.engine.Response;
import com.velnenor.agent.egfw.engine.ResponseDescriptor;
import com.velnenor.agent.egfw.engine.ResponseDescriptor.PropertyMapping;
import com.velnenor.agent.egfw.engine.state.StatePrinter;
import com.velnenor.agent.egfw.engine.impl.AbortException;
import com.velnenor.agent.egfw.engine.log.Log;
import com.velnenor.agent.egfw.engine.result.ExecutionResult;
import com.velnenor.agent.egfw.engine.CallContext;
import com.velnenor.agent.egfw.engine.command.CommandService;
import com.velnenor.agent.egfw.engine.command.CommandSession;
import com.velnenor.agent.egfw.engine.result.ResultCallback;
import com.velnenor.agent.egfw.engine.util.Placeholders;
import com.velnenor.agent.egfw.util.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * This class is used to start and stop a {@link com.velnenor.agent.egfw.engine.Action}.
 * ActionRunner is stateful and may change state in response to events and calls on its api.
 * A new ActionRunner is in the idle state. When started, it enters the running state.
 * When killed, it enters the cancelling state.
 * <p/>
 * The finished state is reached when a response ends the action with an error, a cancel or a
 * next action type.
 */
class ActionRunner {

    private static final String TAG = "i";

    /**
     * Given to handleResponse by kill: it has no errors or properties but reports canceled, so
     * isAborted holds and the runner finishes as canceled.
     */
    private static final ExecutionResult EMPTY_RESPONSE = new ExecutionResult() {

        @Override
        public Collection<? extends Throwable> getErrors() {
            return Collections.emptyList();
        }

        @Override
        public Map<? extends Property, ?> getProperties() {
            return Collections.emptyMap();
        }

        @Override
        public boolean hasError() {
            return false;
        }

        @Override
        public boolean isCanceled() {
            return true;
        }
    };

    private final UUID id;

    private String mName;

    private Action action;

    private ActionListener listener;

    /**
     * Properties from start. Each event's own properties are merged over them and win on shared
     * keys.
     */
    private Map<Property, Object> ruleProperties;

    /**
     * Collects properties from every handled result, superseded ones included. This is the map
     * finish reports.
     */
    private Map<Property, Object> properties = new HashMap<Property, Object>();

    private CommandService requestFactory;

    private CommandSession activeRequest;

    private ActionPoster poster;

    /**
     * The last started response. handleResponse leaves it set, and only clearPendingIfCurrent
     * resets it, so while it is set a new response starts only if shouldReplaceType accepts it.
     */
    private PendingResponse pendingResponse;

    private RunnerState state = RunnerState.IDLE;

    private ActionHelper helper;

    /**
     * One generator, seeded from the clock when the class loads, shared by all runners for command
     * group draws.
     */
    private static final Random random = new Random(System.currentTimeMillis());

    /**
     * Creates a new runner. The ActionRunner created is in the idle state.
     */
    ActionRunner(Action action, ActionPoster threadManager, ActionHelper helper) {
        Preconditions.checkArgumentWithMessage(helper != null, "Helper should not be null!");
        Preconditions.checkArgumentWithMessage(action != null, "Action should not be null!");
        Preconditions.checkArgumentWithMessage(threadManager != null,
                "ThreadManager should not be null!");
        mName = action.getFullName();
        this.action = action;
        poster = threadManager;
        id = UUID.randomUUID();
        this.helper = helper;
    }

    /**
     * Cancels the active request, if there is one with a pending response, and marks that
     * response as superseded.
     */
    private void cancelActiveRequest() {
        if (activeRequest == null) {
            return;
        }

        if (pendingResponse == null) {
            return;
        }

        // Marked before cancelling so that, if this response's result still arrives,
        // handleResponse stores its properties and stops there.
        pendingResponse.markSuperseded();

        activeRequest.cancel();
        activeRequest = null;
    }

    /**
     * @return whether or not a pending response is set
     */
    private boolean hasPendingResponse() {
        return pendingResponse != null;
    }

    /**
     * @return Returns internal Map of properties.
     */
    private Map<Property, Object> getProperties() {
        return properties;
    }

    /**
     * Priorities 100, 0 and 1 are the values shouldIgnore treats as allowing a failed or aborted
     * result to be ignored.
     */
    private boolean isHighPriority() {
        return getPriority() == 100;
    }

    private boolean isLowPriority() {
        return getPriority() == 0;
    }

    private boolean isMediumPriority() {
        return getPriority() == 1;
    }

    private void fireErrorEvent() {
        helper.fireErrorEvent();
    }

    private CommandGroup selectCommandGroup(ResponseDescriptor responseDescriptor,
            Map<Property, Object> properties) {
        if (responseDescriptor == null) {
            return null;
        }

        Response response = helper.selectResponse(responseDescriptor, properties);

        if (response == null) {
            return null;
        }

        int totalWeight = helper.totalWeight(response.getCommandGroups());

        // Draws a wheel position in [0, totalWeight). With weights 3 and 2, a draw of 3 picks the
        // second group. Random.nextInt requires totalWeight to be above zero.
        int randomNumber = random.nextInt(totalWeight);

        return helper.selectCommandGroup(response, randomNumber);
    }

    private CallContext buildResponseEvent(Event event, Object requestIdentifier,
            PendingResponse pendingResponse, Map<Property, Object> properties) {
        CallContext.Builder builder = requestFactory.newCallContextBuilder();
        builder.setEvent(event);
        // The runner's UUID is the call's source.
        builder.setSource(requestIdentifier);

        CommandGroup commandGroup = pendingResponse.getCommandGroup();

        // Every command gets its own argument map, all resolved from the same mappings and
        // properties.
        for (Command command : commandGroup.getCommands()) {
            builder.putArguments(command, resolveArguments(
                    command, pendingResponse.getMappings(), properties)
            );
        }

        return builder.build();
    }

    private PendingResponse matchResponse(InteractionRule rule, Event event,
            Map<Property, Object> properties) {
        // When no descriptor matches, selectResponseDescriptor returns null, so the early return
        // below covers that case and actionDescriptor is non-null after it.
        ActionDescriptor actionDescriptor = helper.findActionDescriptor(rule, event, properties);

        ResponseDescriptor responseDescriptor = helper
                .selectResponseDescriptor(actionDescriptor, properties);

        if (responseDescriptor == null) {
            return null;
        }

        // May be null when no response fits the locale or the draw lands past every group.
        // startResponse then posts an empty result instead of starting a session.
        CommandGroup commandGroup = selectCommandGroup(responseDescriptor, properties);

        return new PendingResponse(responseDescriptor.getFullName(), actionDescriptor.getType(),
                responseDescriptor.getPropertyMappings(), commandGroup, event);
    }

    private String resolveArgument(Argument argument, Map<String, String> properties) {
        String valueExpression = argument.getValueExpression();
        // Placeholders in the value expression are filled from values keyed by mapping target
        // short names.
        return Placeholders.replacePlaceholders(valueExpression, properties);
    }

    private Map<Argument, Object> resolveArguments(Command command,
            Collection<? extends PropertyMapping> mappings,
            Map<Property, Object> properties) {
        Map<String, String> propertyPlaceholderValues = buildPropertyValues(mappings, properties);

        Map<Argument, Object> arguments = new HashMap<Argument, Object>();

        for (Argument argument : command.getArguments()) {
            arguments.put(argument, resolveArgument(argument, propertyPlaceholderValues));
        }

        return arguments;
    }

    private Map<String, String> buildPropertyValues(Collection<? extends PropertyMapping> mappings,
            Map<Property, Object> properties) {
        Map<String, String> propertyPlaceholderValues = new HashMap<String, String>();

        if (!mappings.isEmpty()) {}

        for (PropertyMapping mapping : mappings) {
            Property source = mapping.getSource();
            Property target = mapping.getTarget();
            // Each mapping copies the source property's value, as a string, under the target's
            // short name. Sources without a value are skipped.
            Object value = properties.get(source);
            if (value != null) {
                propertyPlaceholderValues.put(target.getName(), value.toString());
            }
        }

        return propertyPlaceholderValues;
    }

    private void handleResponse(ExecutionResult response, PendingResponse pendingResponse) {
        // Stored before the superseded check, so a replaced response's output still reaches the
        // final outcome.
        storeProperties(response.getProperties());

        if (pendingResponse.isSuperseded()) {
            return;
        }

        activeRequest = null;

        // The ERROR type takes precedence: even a successful result then finishes with a
        // UserDefinedError, while a failed response of another type reports the session's own
        // errors.
        if (hasFailed(response) || ERROR.equals(pendingResponse.getType())) {
            Collection<Throwable> errors = new ArrayList<Throwable>();
            if (ERROR.equals(pendingResponse.getType())) {
                errors.add(new UserDefinedError());
            } else {
                errors.addAll(response.getErrors());
            }
            finish(getProperties(), errors, false);
        } else if (isAborted(response) || CANCEL.equals(pendingResponse.getType())) {
            finish(getProperties(), Collections.<Throwable>emptyList(), true);
        } else if (NEXT.equals(pendingResponse.getType())) {
            finish(getProperties(), Collections.<Throwable>emptyList(), false);
        }
    }

    private void startResponse(final PendingResponse pendingResponse,
            Map<Property, Object> properties, Event event) {
        if (pendingResponse.hasCommandGroup()) {
            CommandSession requestHandle = requestFactory.createSession(pendingResponse.getCommandGroup());
            CallContext request = buildResponseEvent(event, getId(), pendingResponse, properties);

            requestHandle.start(request, new ResultCallback() {

                @Override
                public void onResult(final ExecutionResult result) {
                    // The callback only posts, so the result is handled on the poster's looper
                    // rather than inside the callback.
                    ActionRunner.this.post(new Runnable() {
                        @Override
                        public void run() {
                            if (shouldIgnore(result, pendingResponse)) {
                                Log.warnCategory(TAG,
                                        "Module reported error/cancel on ModeChange/default "
                                                + "action's response. Ignoring");
                                fireErrorEvent();
                                // Instead of finishing, an ignored failure clears the pending
                                // response, so the next matching event can start one without
                                // outranking it.
                                clearPendingIfCurrent();
                            } else {
                                handleResponse(result, pendingResponse);
                            }
                        }
                    });
                }

                private void clearPendingIfCurrent() {
                    // Checked against the field so that a newer response started in the meantime
                    // is not cleared.
                    if (pendingResponse.equals(ActionRunner.this.pendingResponse)) {
                        activeRequest = null;
                        ActionRunner.this.pendingResponse = null;
                    }
                }
            });

            activeRequest = requestHandle;
            this.pendingResponse = pendingResponse;
        } else {
            // Without a command group no session is started and this.pendingResponse keeps its
            // previous value. The empty result is still posted so handleResponse applies the
            // descriptor type.
            post(new Runnable() {
                @Override
                public void run() {
                    handleResponse(ExecutionResult.EMPTY, pendingResponse);
                }
            });
        }
    }

    private void finish(Map<Property, Object> properties,
            Collection<? extends Throwable> errors, boolean canceled) {

        // The state becomes FINISHED even when no listener is set.
        state = RunnerState.FINISHED;

        if (listener == null) {
            return;
        }

        ActionOutcome outcome = new ActionOutcome.Builder()
                .addProperties(properties)
                .addErrors(errors)
                .setCanceled(canceled)
                .build();

        listener.onOutcome(outcome);

        // Once the listener is dropped, a later finish, for example from a late result after kill,
        // only sets the state and notifies nobody.
        listener = null;
    }

    private boolean hasFailed(ExecutionResult response) {
        // A result counts as failed only when none of its errors is an AbortException; results
        // with one are treated as aborts by isAborted.
        return response.hasError() && !containsAbort(response.getErrors());
    }

    private boolean shouldIgnore(ExecutionResult response, PendingResponse pendingResponse) {
        // Results that arrive after cancellation or finish, or for a superseded response, are
        // never ignored and go to handleResponse.
        if (state == RunnerState.CANCELLING) {
            return false;
        }

        if (state == RunnerState.FINISHED) {
            return false;
        }

        if (pendingResponse.isSuperseded()) {
            return false;
        }

        // Only runners with priority 100, 0 or 1 ignore failed or aborted results; runners with
        // any other priority finish on them.
        boolean isIgnorablePriority = isHighPriority()
                || isLowPriority()
                || isMediumPriority();

        return isIgnorablePriority && (hasFailed(response) || isAborted(response));
    }

    private boolean isAborted(ExecutionResult response) {
        return response.isCanceled()
                || response.hasError() && containsAbort(response.getErrors());
    }

    private boolean containsAbort(Collection<? extends Throwable> errors) {
        for (Throwable error : errors) {
            if (error instanceof AbortException) {
                return true;
            }
        }
        return false;
    }

    private void post(Runnable runnable) {
        poster.post(runnable);
    }

    private void storeProperties(Map<? extends Property, ?> properties) {
        // Later results overwrite earlier values of the same property.
        this.properties.putAll(properties);
    }

    void dump(StatePrinter printer) {
        printer.printf("Action name: %s%n", getName());
        printer.begin();
        // Each field is read once, so the null check and the printing use the same objects.
        CommandSession currentRequest = activeRequest;
        PendingResponse pending = pendingResponse;
        if (currentRequest != null && pending != null) {
            printer.printf("%sResponseDescriptor name: %s <- event: %s%n", printer.getIndent(),
                    pending.getName(), pending.getEventName());
            currentRequest.onEvent(printer);
        } else {
            printer.printf("%sNo running response descriptor%n", printer.getIndent());
        }
        printer.end();
    }

    /**
     * Tells the runner that an event has been delivered.
     *
     * @param event The Event that has been received
     * @return true if the event has been handled
     */
    boolean handleEvent(Event event) {
        // Requires start to have been called. After finish or cancel the event is simply reported
        // as unhandled.
        Preconditions.checkState(state != RunnerState.IDLE);

        if (state != RunnerState.RUNNING) {
            return false;
        }

        Map<Property, Object> eventProperties = helper.collectProperties(event);
        Map<Property, Object> properties = helper.mergeProperties(ruleProperties, eventProperties);

        InteractionRule rule = action.getInteractionRule();
        PendingResponse response = matchResponse(rule, event, properties);

        if (response == null) {
            return false;
        }

        // The response starts if nothing is pending, or its type outranks the pending one, or both
        // are CONTINUE. Returns true only in that case.
        if (!hasPendingResponse()
                || helper.shouldReplaceType(pendingResponse.getType(), response.getType())) {
            cancelActiveRequest();
            startResponse(response, properties, event);
            return true;
        }

        return false;
    }

    boolean start(CommandService factory, Map<Property, Object> properties,
            ActionListener listener) {
        // Valid only from IDLE, and no path returns a runner to IDLE, so a runner starts once.
        Preconditions.checkState(state == RunnerState.IDLE);

        requestFactory = factory;
        ruleProperties = properties;
        this.listener = listener;

        state = RunnerState.RUNNING;

        return true;
    }

    void cancel() {
        Preconditions.checkState(state != RunnerState.IDLE);

        // A cancelling or finished runner is left as it is.
        if (state == RunnerState.RUNNING) {
            kill();
        }
    }

    UUID getId() {
        return id;
    }

    String getName() {
        return mName;
    }

    int getPriority() {
        return action.getPriority();
    }

    void kill() {
        Preconditions.checkState(state != RunnerState.IDLE);

        // The session is cancelled without marking its pending response superseded. A late result
        // therefore still reaches handleResponse, where finish has already dropped the listener.
        if (activeRequest != null) {
            activeRequest.cancel();
        }

        PendingResponse pendingResponse = new PendingResponse(
                mName, ActionDescriptor.Type.CANCEL,
                Collections.<PropertyMapping>emptyList(), null, null);

        // EMPTY_RESPONSE reports canceled, so this finishes with the canceled flag and notifies
        // the listener.
        handleResponse(EMPTY_RESPONSE, pendingResponse);

        // Set after finish, so the final state is CANCELLING. handleEvent then returns false and
        // cancel does nothing.
        state = RunnerState.CANCELLING;
    }

    /**
     * Snapshot of one started response: its descriptor name, type, mappings, chosen group and
     * triggering event. The superseded flag is set when a newer response replaces it.
     */
    private static final class PendingResponse {

        private String mName;

        private boolean superseded;

        private ActionDescriptor.Type type;

        private Collection<? extends PropertyMapping> mappings;

        private CommandGroup commandGroup;

        private Event mEvent;

        private PendingResponse(String name, ActionDescriptor.Type type,
                Collection<? extends PropertyMapping> mappings, CommandGroup commandGroup,
                Event event) {
            mName = name;
            this.type = type;
            this.mappings = mappings;
            this.commandGroup = commandGroup;
            mEvent = event;
        }

        private void markSuperseded() {
            superseded = true;
        }

        private boolean isSuperseded() {
            return superseded;
        }

        private ActionDescriptor.Type getType() {
            return type;
        }

        private Collection<? extends PropertyMapping> getMappings() {
            return mappings;
        }

        private CommandGroup getCommandGroup() {
            return commandGroup;
        }

        private boolean hasCommandGroup() {
            return commandGroup != null;
        }

        private String getEventName() {
            // The cancel response built by kill has no event.
            if (mEvent == null) {
                return "Unknown event";
            } else {
                return mEvent.getType().getName();
            }
        }

        private String getName() {
            return mName;
        }
    }

    /**
     * start moves IDLE to RUNNING. finish sets FINISHED, and kill leaves CANCELLING.
     */
    private enum RunnerState {
        IDLE,
        RUNNING,
        CANCELLING,
        FINISHED
    }
}
