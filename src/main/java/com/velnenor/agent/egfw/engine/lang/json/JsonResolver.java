package com.velnenor.agent.egfw.engine.lang.json;

import com.velnenor.agent.egfw.engine.impl.ComponentImpl;
import com.velnenor.agent.egfw.engine.lang.LanguageResolver;
import com.velnenor.agent.egfw.engine.lang.ParsingException;
import com.velnenor.agent.egfw.util.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The main conversion class of this language package.
 * This converter takes parsed JSON maps and produces EGFW components with EGFW elements.
 *
 */
class JsonResolver implements LanguageResolver {
    /**
     * onComponentCreated is called once per component right after step one. fix is called once
     * after every step has run on every component.
     */
    interface Listener {
        void onComponentCreated(ComponentRef r, ComponentImpl component);
        void fix();
    }

    private Listener sink;
    private Map<String, ComponentRef> mComponents;

    JsonResolver(Listener aListener) {
        this.sink = Preconditions.checkNotNull(aListener);
        this.mComponents = new HashMap<String, ComponentRef>();
    }

    /**
     * Adds an already loaded component to this resolver.
     * @param component A loaded component instance of this language package.
     * @throws ParsingException If merging with a previously added part of the same component
     *     failed.
     */
    @Override
    public void addComponent(LanguageResolver.LoadedComponent component) throws ParsingException {
        // Only ComponentRef instances are accepted, and any other LoadedComponent fails with
        // ClassCastException.
        ComponentRef ref = (ComponentRef)component;
        register(ref);
    }

    void register(ComponentRef ref) throws ParsingException {
        String name = ref.getName();
        // Parts with the same name are folded into the first registered reference, and later
        // references are not kept.
        ComponentRef old = this.mComponents.get(name);
        if (old != null) {
            old.mergeWith(ref);
        }
        else {
            this.mComponents.put(name, ref);
        }
    }

    /**
     * Returns whether there are no components waiting to be resolved.
     * @return True when no components are waiting to be resolved.
     */
    @Override
    public boolean isDone() {
        return this.mComponents.isEmpty();
    }

    /**
     * This method should be called when all partial files belonging to a component have been
     * presented via {@link #addComponent(LanguageResolver.LoadedComponent)}.
     */
    @Override
    public void resolve() {
        // Each step runs over all components before the next step starts, so cross-component
        // lookups in later steps find every component already created. Step one records the
        // references so later steps visit them in the same order.
        ArrayList<ComponentRef> components = new ArrayList<ComponentRef>();
        boolean first = true;

        for (StepKind step: StepKind.values()) {
            if (first) {
                for (ComponentRef ref: this.mComponents.values()) {
                    ComponentImpl component = ref.resolveStep(null, step);
                    components.add(ref);
                    this.sink.onComponentCreated(ref, component);
                }
                first = false;
            }
            else {
                for (ComponentRef ref: components) {
                    ref.resolveStep(null, step);
                }
            }
        }

        this.sink.fix();
        // Clearing makes isDone true. A later resolve without new components only calls fix again.
        this.mComponents.clear();
    }
}
