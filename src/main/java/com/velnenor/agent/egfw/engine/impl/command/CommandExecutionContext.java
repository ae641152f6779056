/*
 * Execution context handed to a module while one command step runs. It exposes the step's
 * parameters, ID, triggering event and source, derives action and function names from the step,
 * fires events through the step's component, and holds a key-value map the module can read and
 * write. A nested builder assembles it, either fresh or from an earlier context, and can put
 * prepare and execute callbacks into that value map.
 */
package com.velnenor.agent.egfw.engine.impl.command;

import com.velnenor.agent.egfw.ID;
import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.util.Casts;
import com.velnenor.agent.egfw.engine.Command;
import com.velnenor.agent.egfw.engine.Event;
import com.velnenor.agent.egfw.engine.ModuleExecutionContext;
import com.velnenor.agent.egfw.engine.impl.ComponentImpl;
import com.velnenor.agent.egfw.engine.impl.Name;
import com.velnenor.agent.egfw.spi.module.CheckableCompletionCallback;
import com.velnenor.agent.egfw.spi.module.CompletionCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

final class CommandExecutionContext implements ModuleExecutionContext {
    private Command.Step step;
    private Map<String, Object> parameters;
    private Object source;
    private ID id;
    /**
     * Always a ConcurrentHashMap, so a null key or value given to setValue throws
     * NullPointerException.
     */
    private Map<Object, Object> values;
    private CheckableCompletionCallback checkableCallback;
    private Event mEvent;

    private CommandExecutionContext() {
    }

    @Override
    public void fireEvent(String eventName, Map<String, Object> arguments) throws ResolveException {
        // Requires the procedure's component to be a ComponentImpl; the event name is resolved
        // relative to that component.
        ComponentImpl component = (ComponentImpl) step.getProcedure().getComponent();
        Name<?> name = Name.resolve(eventName, component);

        // resolve the event by its category and name in the named component, then fire it from this step's component
        component.fireEvent(name.getComponent().findEventCategoryByName(name.getMiddle()).findByName(name.getFirst()),
                source, arguments);
    }

    @Override
    public String getActionName() {
        // Null when the step has no procedure.
        if (step.getProcedure() != null) {
            return step.getProcedure().getFullName();
        }
        return null;
    }

    @Override
    public CheckableCompletionCallback getCheckableCompletionCallback() {
        return checkableCallback;
    }

    @Override
    public CompletionCallback getCompletionCallback() {
        // Only the checkable callback is offered; a request for the plain callback gets this
        // exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public Event getEvent() {
        return mEvent;
    }

    @Override
    public String getFunctionName() {
        // Keeps only the last dot-separated segment, so "A.B.Run" gives "Run", and a name with no
        // tokens gives an empty string.
        StringTokenizer tokens = new StringTokenizer(step.getCommand().getName(), ".");

        Name<Name.ResolvedSimple> simple = null;
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            try {
                simple = new Name.Simple(token);
            } catch (ResolveException e) {
                throw new InternalError("This error never occurs");
            }
        }

        return simple == null ? "" : simple.getFirst();
    }

    @Override
    public ID getID() {
        return id;
    }

    @Override
    public Map<String, Object> getParameters() {
        // Read-only view, so modules can't change the parameters through it.
        return Collections.unmodifiableMap(parameters);
    }

    @Override
    public <T> T getValue(Object key) {
        return Casts.cast(values.get(key));
    }

    @Override
    public Map<?, ?> getValues() {
        // A snapshot copy: later setValue calls don't show in it, and changes made to it don't
        // reach the context.
        return new ConcurrentHashMap<Object, Object>(values);
    }

    @Override
    public void setValue(Object key, Object value) {
        values.put(key, value);
    }

    static class CommandExecutionContextBuilder {
        private Command.Step step;
        private Map<String, Object> parameters;
        private Object source;
        private ID id;
        private Map<Object, Object> values = new ConcurrentHashMap<>();
        private CheckableCompletionCallback checkableCallback;
        private Event mEvent;


        CommandExecutionContextBuilder() {
        }

        /**
         * Copies step, parameters, source, ID and event, and shares the same value map with the
         * earlier context, so a value set through either is seen by both. The checkable callback
         * is not carried over.
         */
        CommandExecutionContextBuilder(CommandExecutionContext prev) {
            step = prev.step;
            parameters = prev.parameters;
            source = prev.source;
            id = prev.id;
            mEvent = prev.mEvent;
            values = prev.values;
        }

        /**
         * Keys each value by its argument's target name; null input gives an empty map, and two
         * arguments with the same target name leave only one value.
         */
        private Map<String, Object> toParameterMap(Map<Command.Argument, Object> arguments) {
            if (arguments == null) {
                return Collections.emptyMap();
            }

            Map<String, Object> parameters = new HashMap<>();
            for (Map.Entry<Command.Argument, Object> arg : arguments.entrySet()) {
                parameters.put(arg.getKey().getTarget().getName(), arg.getValue());
            }
            return parameters;
        }

        CommandExecutionContext build() {
            CommandExecutionContext job = new CommandExecutionContext();
            job.step = step;
            job.parameters = parameters;
            job.source = source;
            job.id = id;
            job.mEvent = mEvent;
            job.values = values;
            job.checkableCallback = checkableCallback;
            return job;
        }

        CommandExecutionContextBuilder withId(ID id) {
            this.id = id;
            return this;
        }

        CommandExecutionContextBuilder withStep(Command.Step step) {
            this.step = step;
            return this;
        }

        CommandExecutionContextBuilder withPrepareCallback(CheckableCompletionCallback preparationCallback) {
            // The callback goes into the shared value map rather than a field, so the built
            // context reaches it through getValue. A null callback throws NullPointerException
            // because the map is concurrent.
            values.put(KEY_PREPARE_CALLBACK, preparationCallback);
            return this;
        }

        CommandExecutionContextBuilder withExecuteCallback(CheckableCompletionCallback executionCallback) {
            values.put(KEY_EXECUTE_CALLBACK, executionCallback);
            return this;
        }

        CommandExecutionContextBuilder withCheckableCallback(CheckableCompletionCallback checkableCallback) {
            this.checkableCallback = checkableCallback;
            return this;
        }

        CommandExecutionContextBuilder withSource(Object source) {
            this.source = source;
            return this;
        }

        CommandExecutionContextBuilder withEvent(Event event) {
            mEvent = event;
            return this;
        }

        CommandExecutionContextBuilder withParameters(Map<Command.Argument, Object> inputs) {
            parameters = toParameterMap(inputs);
            return this;
        }
    }
}
