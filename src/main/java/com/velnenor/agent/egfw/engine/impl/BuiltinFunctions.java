/*
 * Implements the engine's built-in step commands as serializable executors. attach picks an
 * executor class from a Command.Type, gives it the step's Name, renames the step to a ".World."
 * function name and moves it onto the engine's system component. At run time, each executor's
 * execute reads its arguments from the context parameters, either through getLong and getBoolean
 * or by matching parameter names. It then acts on the engine by queueing a timed task, posting a
 * trigger, setting property values, dispatching a mode change or writing configuration, and
 * finishes through the context's completion callback. Base holds the shared Name and the engine
 * reference that is set between initialize and terminate.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.FrameworkException;
import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.BuiltinFunctionExecutor;
import com.velnenor.agent.egfw.engine.Command;
import com.velnenor.agent.egfw.engine.ESerializable;
import com.velnenor.agent.egfw.engine.Engine;
import com.velnenor.agent.egfw.engine.Goal;
import com.velnenor.agent.egfw.engine.Mode;
import com.velnenor.agent.egfw.engine.ModuleExecutionContext;
import com.velnenor.agent.egfw.engine.Property;
import com.velnenor.agent.egfw.engine.Trigger;
import com.velnenor.agent.egfw.engine.f.ListenerBinder;
import com.velnenor.agent.egfw.engine.f.EventListener;
import com.velnenor.agent.egfw.engine.log.Log;
import com.velnenor.agent.egfw.spi.module.CheckableCompletionCallback;
import com.velnenor.agent.egfw.spi.module.ModuleException;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Static holder only; the private constructor prevents instances.
 */
public final class BuiltinFunctions {

    /**
     * Ends its step after ARG_DURATION milliseconds, or after a random delay below that duration
     * when ARG_RANDOM is true; the sleep and the completion callback run inside a task handed to
     * the engine queue, not in execute itself.
     */
    public static class Wait extends Base implements ESerializable {

        public static final String ARG_DURATION = "duration";

        public static final TimeUnit TIME_UNIT = TimeUnit.MILLISECONDS;

        public static final String ARG_RANDOM = "random";

        private static final long serialVersionUID = 2678892756370229366L;

        /**
         * Created lazily on first use and shared by all Wait instances; all access goes through
         * the synchronized getRandomLong.
         */
        private static Random sRandom;

        /**
         * Returns a value in [0, max) for a positive max by taking the absolute value of a random
         * long and reducing it modulo max; e.g. r = -17 and max = 5 gives 17 % 5 = 2.
         */
        static synchronized long getRandomLong(long max) {
            if (sRandom == null) {
                sRandom = new Random();
            }

            long r = sRandom.nextLong();
            // Long.MIN_VALUE has no positive absolute value
            r = r == Long.MIN_VALUE ? Long.MAX_VALUE : r;
            return Math.abs(r) % max;
        }

        @Override
        public void execute(ModuleExecutionContext context) throws ModuleException {
            // A missing duration falls back to -1, which the task treats like any non-positive
            // value: it does not sleep and completes at once.
            long duration = getLong(context, ARG_DURATION, -1);
            boolean random = getBoolean(context, ARG_RANDOM, false);
            if (random) {
                // In random mode the configured duration becomes the exclusive upper bound of the
                // delay.
                duration = getRandomLong(duration);
            }

            // Fetched before queueing, so a framework failure surfaces here as a ModuleException
            // rather than inside the task.
            final CheckableCompletionCallback callback;
            try {
                callback = context.getCheckableCompletionCallback();
            } catch (FrameworkException e) {
                throw new ModuleException(e);
            }

            // Copied into a final local so the anonymous Runnable can capture it.
            final long dtm = duration;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    if (dtm > 0) {
                        try {
                            TIME_UNIT.sleep(dtm);
                        } catch (InterruptedException ex) {
                            Log.warnCategory("EGFW:Engine",
                                    "command type Wait break to wait; " + ex);
                        }
                    }

                    try {
                        callback.onComplete();
                    } catch (FrameworkException ex) {
                        Log.warnCategory("EGFW:Engine",
                                "command type Wait fail to callback; " + ex);
                    }
                }
            };
            getComponent().getComponentLoader().getEngine().queue(task);
        }
    }

    /**
     * Raises the trigger named by the step's simple name. It resolves the trigger type on the
     * component, wraps it with the context's event in a TriggerImpl, posts it to the engine's
     * Trigger.Queue and completes at once, without waiting for the trigger to be handled.
     */
    public static class Emission extends Base implements ESerializable {

        private static final long serialVersionUID = 3881630621098769901L;

        @Override
        public void execute(ModuleExecutionContext context) throws ModuleException {
            String name = getSimpleName();
            ComponentImpl component = getComponent();

            TriggerImpl.Type type;
            try {
                // A name that does not resolve fails the step with a ModuleException before
                // anything is posted.
                type = component.findTriggerTypeByName(name);
            } catch (ResolveException e) {
                throw new ModuleException(e);
            }

            Engine engine = component.getComponentLoader().getEngine();
            TriggerImpl trigger = new TriggerImpl(type, context.getEvent());
            engine.getQueue(Trigger.Queue.class).post(trigger);

            try {
                context.getCheckableCompletionCallback().onComplete();
            } catch (FrameworkException e) {
                throw new ModuleException(e);
            }
        }
    }

    /**
     * Sets the properties of the goal named by the step from call parameters of the same name,
     * then completes.
     */
    public static class AchieveProperty extends Base implements ESerializable {

        private static final long serialVersionUID = 424384341646577237L;

        @Override
        public void execute(ModuleExecutionContext context) throws ModuleException {
            String name = getSimpleName();
            ComponentImpl component = getComponent();

            Goal goal;
            try {
                goal = component.findGoalByName(name);
            } catch (ResolveException e) {
                throw new ModuleException(e);
            }

            Map<String, Object> params = context.getParameters();
            // Only parameters whose name matches a property of the goal are applied. E.g.
            // properties a and b with parameters {a=1, c=2} set a to 1, leave b untouched and
            // ignore c.
            for (Property property : goal.getProperties()) {
                String pname = property.getName();
                if (params.containsKey(pname)) {
                    context.setValue(property, params.get(pname));
                }
            }

            try {
                context.getCheckableCompletionCallback().onComplete();
            } catch (FrameworkException e) {
                throw new ModuleException(e);
            }
        }
    }

    /**
     * Switches mode by dispatching the resolved mode's full name and the context event to the
     * engine's event listener.
     */
    public static class ChangeMode extends Base implements ESerializable {

        private static final long serialVersionUID = 747231414723494739L;

        @Override
        public void execute(ModuleExecutionContext context) throws ModuleException {
            String name = getSimpleName();
            ComponentImpl component = getComponent();
            Mode mode;

            try {
                mode = component.findModeByName(name);
            } catch (ResolveException e) {
                throw new ModuleException(e);
            }

            Engine engine = component.getComponentLoader().getEngine();
            try {
                ListenerBinder composer = engine.getManager(ListenerBinder.class);
                // Without a ListenerBinder manager, or without an EventListener from it, the step
                // is cancelled instead of completed and no dispatch happens.
                if (composer == null) {
                    context.getCheckableCompletionCallback().onCancel();
                    return;
                }

                EventListener handler = composer.getEventListener();
                if (handler == null) {
                    context.getCheckableCompletionCallback().onCancel();
                    return;
                }

                handler.dispatch(mode.getFullName(), context.getEvent());
                context.getCheckableCompletionCallback().onComplete();
            } catch (FrameworkException e) {
                throw new ModuleException(e);
            }
        }
    }

    /**
     * Copies every call parameter into the engine configuration, key for key; with no parameters
     * it only completes.
     */
    public static class Configure extends Base implements ESerializable {

        private static final long serialVersionUID = -60050900848151119L;

        @Override
        public void execute(ModuleExecutionContext context) throws ModuleException {
            ComponentImpl component = getComponent();
            Engine engine = component.getComponentLoader().getEngine();

            Map<String, Object> params = context.getParameters();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                engine.setConfiguration(e.getKey(), e.getValue());
            }

            try {
                context.getCheckableCompletionCallback().onComplete();
            } catch (FrameworkException e) {
                throw new ModuleException(e);
            }
        }
    }

    /**
     * Chooses its action by the step's full name text. NAME_CONFIGURATION looks up the engine
     * configuration for each parameter key, NAME_MESSAGE walks the parameter values, and any other
     * name goes straight to completion.
     */
    public static class Print extends Base implements ESerializable {

        public static final String NAME_MESSAGE = "Message";

        public static final String NAME_CONFIGURATION = "Configuration";

        private static final long serialVersionUID = -6842057713654988619L;

        private void printConfiguration(ComponentImpl component, ModuleExecutionContext context) {
            Engine engine = component.getComponentLoader().getEngine();

            Map<String, Object> parameters = context.getParameters();
            for (String key : parameters.keySet()) {
                Object value = engine.getConfiguration(key);
            }
        }

        private void printMessage(ComponentImpl component, ModuleExecutionContext context) {
            Map<String, Object> parameters = context.getParameters();
            for (Object value : parameters.values()) {
            }
        }

        @Override
        public void execute(ModuleExecutionContext context) throws ModuleException {
            ComponentImpl component = getComponent();
            String name = getNameText();
            if (name.equals(NAME_CONFIGURATION)) {
                printConfiguration(component, context);
            } else if (name.equals(NAME_MESSAGE)) {
                printMessage(component, context);
            }

            try {
                context.getCheckableCompletionCallback().onComplete();
            } catch (FrameworkException e) {
                throw new ModuleException(e);
            }
        }
    }

    private BuiltinFunctions() {
    }

    /**
     * Binds a built-in command to a step. The executor is created first, so an unsupported type
     * throws UnsupportedOperationException before the step is changed. The step is then renamed to
     * getFunctionName(type), its command receives the executor, and the step is moved to the
     * engine's system component. The engine is looked up through the step's procedure component,
     * before setComponent runs.
     */
    public static void attach(ProcedureImpl.Step step, Name<?> name, Command.Type type) {
        Preconditions.checkNotNull(step);
        Preconditions.checkNotNull(type);

        Base executor;
        switch (type) {
            case WAIT:
                executor = new Wait();
                break;
            case EMISSION:
                executor = new Emission();
                break;
            case ACHIEVE_PROPERTY:
                executor = new AchieveProperty();
                break;
            case CHANGE_MODE:
                executor = new ChangeMode();
                break;
            case PRINT:
                executor = new Print();
                break;
            case CONFIGURE:
                executor = new Configure();
                break;
            default: {
                UnsupportedOperationException e = new UnsupportedOperationException("builtin function " +
                        type + " not implemented yet");
                throw e;
            }
        }

        executor.setName(name);

        String fullName = getFunctionName(type);
        Engine engine = step.getProcedure().getComponent().getComponentLoader().getEngine();

        step.setName(fullName);
        step.getCommand().setExecutor(executor);
        step.setComponent((ComponentImpl) engine.getSystemComponent());
    }

    /**
     * Checks the type against the same six supported constants as attach and returns ".World."
     * followed by the type's string form; any other constant throws UnsupportedOperationException.
     */
    public static String getFunctionName(Command.Type type) {
        switch (type) {
            case WAIT:
            case EMISSION:
            case ACHIEVE_PROPERTY:
            case CHANGE_MODE:
            case PRINT:
            case CONFIGURE:
                break;
            default: {
                UnsupportedOperationException e = new UnsupportedOperationException("builtin function " +
                        type + " not implemented yet");
                throw e;
            }
        }
        return ".World." + type;
    }

    /**
     * Reads a long argument. A String is parsed with Long.parseLong, a Number is narrowed with
     * longValue (so 2.9 becomes 2), and a null or absent value gives dv. Any other type, or an
     * unparsable string, raises ModuleException.
     */
    static long getLong(ModuleExecutionContext mec, String name, long dv) throws ModuleException{
        Object val = mec.getParameters().get(name);
        if (val instanceof String) {
            try {
                return Long.parseLong((String) val);
            } catch (NumberFormatException ex) {
                throw new ModuleException("argument " + name + " illegal; " + val);
            }
        } else if (val instanceof Number) {
            return ((Number) val).longValue();
        } else if (val == null) {
            return dv;
        } else {
            throw new ModuleException("argument " + name + " as long illegal; " + val);
        }
    }

    /**
     * Reads a boolean argument. Strings go through Boolean.parseBoolean, so only "true" in any
     * letter case yields true, and text such as "yes" yields false without error. A null or absent
     * value gives dv, and other types raise ModuleException.
     */
    static boolean getBoolean(ModuleExecutionContext mec, String name, boolean dv) throws ModuleException {
        Object val = mec.getParameters().get(name);
        if (val instanceof String) {
            return Boolean.parseBoolean((String) val);
        } else if (val instanceof Boolean) {
            return (Boolean) val;
        } else if (val == null) {
            return dv;
        } else {
            throw new ModuleException("argument " + name + " as boolean illegal; " + val);
        }
    }

    /**
     * Common state for the built-in executors. mName identifies the step's name and its component,
     * and the name accessors return null until setName is called. prepare completes immediately
     * and cancel does nothing, so subclasses only supply execute.
     */
    public abstract static class Base implements BuiltinFunctionExecutor, ESerializable {

        private static final long serialVersionUID = 4663279236168807104L;

        private Name<?> mName;

        /**
         * Transient, so it is not kept when the executor is serialized; initialize sets it and
         * terminate clears it.
         */
        private transient Engine mEngine;

        @Override
        public void cancel(ModuleExecutionContext mec) {
        }

        /**
         * Synchronized together with setName, initialize and terminate, so every thread sees the
         * current name and engine.
         */
        protected synchronized ComponentImpl getComponent() {
            return mName != null ? mName.getComponent() : null;
        }

        protected synchronized Engine getEngine() {
            return mEngine;
        }

        public synchronized String getNameText() {
            return mName != null ? mName.getText() : null;
        }

        public synchronized String getSimpleName() {
            return mName != null ? mName.getFirst() : null;
        }

        public synchronized String getTargetName() {
            return mName != null ? mName.format() : null;
        }

        @Override
        public synchronized void initialize(Engine engine) {
            mEngine = engine;
        }

        @Override
        public void prepare(ModuleExecutionContext mec) throws ModuleException {
            try {
                mec.getCheckableCompletionCallback().onComplete();
            } catch (FrameworkException e) {
                throw new ModuleException(e);
            }
        }

        synchronized void setName(Name<?> name) {
            mName = name;
        }

        @Override
        public synchronized void terminate(Engine engine) {
            mEngine = null;
        }

        @Override
        public String toString() {
            // Returns null when no name has been set.
            return getSimpleName();
        }
    }
}
