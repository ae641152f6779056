/*
 * Looks up an action by full name by having the engine apply a collector to each component. Each
 * component returns its procedures whose full name equals the requested one. The single match is
 * returned; no match, or a FrameworkException from the engine, gives null; more than one match
 * throws IllegalStateException.
 */
package com.velnenor.agent.egfw.engine.impl.action;

import com.velnenor.agent.egfw.FrameworkException;
import com.velnenor.agent.egfw.engine.Action;
import com.velnenor.agent.egfw.engine.Component;
import com.velnenor.agent.egfw.engine.Engine;
import com.velnenor.agent.egfw.engine.impl.ComponentImpl;
import com.velnenor.agent.egfw.engine.impl.ProcedureImpl;
import com.velnenor.agent.egfw.engine.util.Transformer;
import com.velnenor.agent.egfw.util.Preconditions;

import java.util.Collection;

class ActionFinder {
    private Engine mEngine;
    
    ActionFinder(Engine engine) {
        this.mEngine = engine;
    }
    
    // Finds the action with the given full name among all components
    Action findAction(String fullActionName) {
        Preconditions.checkNotEmpty(fullActionName);
        
        final ActionFinder.ActionNameMatcher match = new ActionFinder.ActionNameMatcher(fullActionName);
        ActionCollector collector = new ActionCollector(match);
        try {
            Collection<ProcedureImpl> found = this.mEngine.applyToComponents(collector);
            // Full names must be unique across all components. Two or more matches are treated as
            // an inconsistent engine rather than resolved by picking one.
            if (1 < found.size()) {
                throw new IllegalStateException("Engine holds more than two action with same full name: " + fullActionName);
            } else if (found.size() == 0) {
                return null;
            }
            ProcedureImpl action = found.iterator().next();
            
            return (Action) action;
        } catch (FrameworkException e) {
            return null;
        }
    }
    
    static class ActionCollector implements Transformer<Component, Collection<ProcedureImpl>> {
        private ActionNameMatcher matcher;

        ActionCollector(ActionNameMatcher matcher) {
            this.matcher = matcher;
        }

        @Override public Collection<ProcedureImpl> apply(Component component) {
            // Each component is cast to ComponentImpl; a component of any other type throws
            // ClassCastException here.
            ComponentImpl comp = (ComponentImpl)component;
            return comp.findActionsByMatcher(matcher);
        }
    }

    static class ActionNameMatcher implements Transformer<ProcedureImpl, Boolean> {
        private String mActionName;

        ActionNameMatcher(String actionName) {
            this.mActionName = actionName;
         }

        @Override public Boolean apply(ProcedureImpl procedure) {
            // Exact, case-sensitive comparison of the whole full name.
            return procedure.getFullName().equals(mActionName);
        }
    }
}
