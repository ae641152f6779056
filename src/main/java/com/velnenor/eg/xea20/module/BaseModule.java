package com.velnenor.eg.xea20.module;

import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseModule extends AbstractCancelableModule {

    public BaseModule() {
        super();
    }

    public BaseModule(ExecutorType executorType) {
        super(executorType);
    }

    public BaseModule(ExecutorType executorType, int maxUserCacheNum) {
        super(executorType, maxUserCacheNum);
    }

    /**
     * Never returns null: a null map becomes an immutable empty map, and any other map becomes a
     * new HashMap in which null values are replaced by "". Example: {A=null, B=1} gives {A="",
     * B=1}. The caller's map is never changed.
     */
    private Map<String, Object> toNonNullParameters(Map<String, Object> parameters) {
        if (parameters == null) {
            return Collections.emptyMap();
        }

        // Create a copy of the parameter and replace any null values with ""
        HashMap<String, Object> tmp = new HashMap<>(parameters);
        // Iterates the source map, not the copy, so calling put on the copy while looping cannot
        // cause a ConcurrentModificationException.
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            if (entry.getValue() == null) {
                tmp.put(entry.getKey(), "");
            }
        }

        // Return the sanitized parameters
        return tmp;
    }

    /**
     * Fires an event as a result to a particular function execution.
     *
     * @param context
     *            execution context for the event
     * @param eventName
     *            name of the event to be fired
     * @throws ModuleException
     */
    protected void fireFunctionEvent(ExecutionContext context, String eventName) throws ModuleException {
        this.fireFunctionEvent(context, eventName, null);
    }

    /**
     * Fires an event as a result to a particular function execution.
     *
     * @param context
     *            execution context for the event
     * @param eventName
     *            name of the event to be fired
     * @param parameters
     *            collection of parameters mapped within key-value pairs
     * @throws ModuleException
     */
    protected void fireFunctionEvent(ExecutionContext context,
                                     String eventName,
                                     Map<String, Object> parameters) throws ModuleException {
        // Unlike fireNonFunctionEvent, this path does not check isTerminating or whether a module
        // context exists. Any failure is left to fireUnicastEvent.
        this.fireUnicastEvent(context, eventName, this.toNonNullParameters(parameters));
    }

    /**
     * Fires an event not related to any function execution.
     *
     * @param eventName
     *            name of the event to be fired
     */
    protected void fireNonFunctionEvent(String eventName) {
        this.fireNonFunctionEvent(eventName, null);
    }

    /**
     * Fires an event not related to any function execution.
     *
     * @param eventName
     *            name of the event to be fired
     * @param parameters
     *            collection of parameters mapped within key-value pairs
     */
    protected void fireNonFunctionEvent(final String eventName, final Map<String, Object> parameters) {
        // Events fired during termination are silently dropped, so callers get no signal that
        // nothing was sent.
        if (this.isTerminating()) {
            // Cannot fire event, the module is terminating.
            return;
        }

        ModuleContext context = this.getModuleContext();
        if (context == null) {
            // Cannot access the context, discard the event.
            return;
        }

        try {

            // A ResolveException is rethrown as an unchecked IllegalStateException, so an
            // unresolvable name reaches whatever thread called this, such as a service listener
            // callback.
            context.fireEvent(eventName, this.toNonNullParameters(parameters));
        } catch (ResolveException e) {
            // Event names are expected to always resolve.
            throw new IllegalStateException("must resolve eventName=" + eventName, e);
        }
    }
}
