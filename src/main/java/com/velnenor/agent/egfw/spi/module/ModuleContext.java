package com.velnenor.agent.egfw.spi.module;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.spi.platform.Platform;

import java.util.Map;

/**
 * Module-wide context handed to initialize and terminate, as opposed to a single execution.
 */
public interface ModuleContext {
    /**
     * Returns the current platform.
     * 
     * @return platform object.
     */
    public Platform getPlatform();

    /**
     * Fires an event with name eventName from the module.
     * 
     * @param eventName
     *            event name.
     * @param eventParams
     *            event parameters.
     * @throws ResolveException 
     */
    public void fireEvent(String eventName, Map<String, Object> eventParams) throws ResolveException;
}
