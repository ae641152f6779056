package com.velnenor.agent.egfw.engine.manager;

import com.velnenor.agent.egfw.engine.impl.BaseComponentLoader;

/**
 * Engine manager that takes in a component loader filled after the engine has started, such as a
 * plugin's.
 */
public interface ComponentLoaderManager {

    /**
     * Starts the components of the loader on the running engine and binds the loader to the
     * engine's mode handling.
     *
     * @param loader a resolved component loader of this engine
     */
    void register(BaseComponentLoader loader);
}
