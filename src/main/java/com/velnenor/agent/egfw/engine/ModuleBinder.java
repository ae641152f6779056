/*
 * Binds a component to its ModuleInterface and can fail with ResolveException.
 */
package com.velnenor.agent.egfw.engine;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.spi.module.ModuleInterface;

public interface ModuleBinder {

    ModuleInterface bind(Component component) throws ResolveException;

    /**
     * No-op binder that returns null for any component, so its callers must accept a null
     * interface.
     */
    public static final ModuleBinder NULL = new ModuleBinder() {
        @Override
        public ModuleInterface bind(Component component) {
            return null;
        }
    };

}
