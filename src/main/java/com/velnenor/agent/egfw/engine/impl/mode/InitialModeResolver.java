/*
 * Finds the full name of the single initial mode declared across the engine's components, by
 * applying ModeCollector to each of them. Exactly one mode must be found: none or several throw
 * IllegalStateException. A FrameworkException from the engine yields the fallback result instead.
 */
package com.velnenor.agent.egfw.engine.impl.mode;

import com.velnenor.agent.egfw.FrameworkException;
import com.velnenor.agent.egfw.engine.Component;
import com.velnenor.agent.egfw.engine.Engine;
import com.velnenor.agent.egfw.engine.Mode;
import com.velnenor.agent.egfw.engine.util.Transformer;

import java.util.Collection;
import java.util.Collections;

class InitialModeResolver {
    static class ModeCollector implements Transformer<Component, Collection<Mode>> {
        @Override
        public Collection<Mode> apply(Component component) {
            Mode initialMode = component.getInitialMode();
            // A component without an initial mode contributes null rather than an empty list.
            return initialMode == null ? null : Collections.singletonList(initialMode);
        }
    }

    private Engine mEngine;
    
    InitialModeResolver(Engine engine) {
        mEngine = engine;
    }
    
    String resolveInitialMode() {
        try {
            ModeCollector collector = new ModeCollector();
            Collection<Mode> allModes = mEngine.applyToComponents(collector);
            if (allModes.isEmpty() || 1 < allModes.size()) {
                throw new IllegalStateException("System must contain initial mode");
            }
            Mode mode = allModes.iterator().next();
            return mode.getFullName();
        } catch (FrameworkException e) {
            return ""; 
        }
    }
}
