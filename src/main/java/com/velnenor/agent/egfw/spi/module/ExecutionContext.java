package com.velnenor.agent.egfw.spi.module;

import com.velnenor.agent.egfw.FrameworkException;
import com.velnenor.agent.egfw.ID;
import com.velnenor.agent.egfw.ResolveException;

import java.util.Map;

/**
 * Per-execution view given to a module: its parameters, identity, event firing and the callbacks
 * that end the execution.
 */
public interface ExecutionContext {
    /**
     * Returns a completion callback object that controls this execution context.
     * 
     * @return callback object for controlling this execution context.
     * @see CompletionCallback
     */
    public CompletionCallback getCompletionCallback();

    /**
     * Returns checkable completion callback object that controls this execution context.
     * 
     * @return callback object for controlling this execution context.
     * @throws FrameworkException
     * @see CheckableCompletionCallback
     */
    public CheckableCompletionCallback getCheckableCompletionCallback() throws FrameworkException;


    /**
     * Returns the parameters of this execution context.
     * 
     * @return parameter object.
     */
    public Map<String, Object> getParameters();

    /**
     * Fires an event with the specified parameters.
     */
    public void fireEvent(String eventName, Map<String, Object> params) throws ResolveException;

    /**
     * Returns the identifier of this execution context.
     * 
     * @return id of this execution context.
     */
    public ID getID();

    /**
     * Returns the name of the action this execution context correlates to.
     * 
     * @return action name.
     */
    public String getActionName();

    /**
     * Returns the name of the function this execution context correlates to.
     * 
     * @return function name.
     */
    public String getFunctionName();
}
