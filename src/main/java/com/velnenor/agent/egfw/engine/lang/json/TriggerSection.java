package com.velnenor.agent.egfw.engine.lang.json;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.impl.ComponentImpl;
import com.velnenor.agent.egfw.engine.impl.Name;
import com.velnenor.agent.egfw.engine.impl.TriggerImpl;
import com.velnenor.agent.egfw.engine.lang.ParsingException;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents trigger section in the component descriptor file.
 */
class TriggerSection extends JsonSection<TriggerSection.TriggerType, TriggerImpl.Type, ComponentImpl> {

    /**
     * Constructs a new trigger section.
     *
     * @param component The component structure that the trigger section belongs to.
     */
    TriggerSection(ComponentRef component) {
        super(component, "Triggers", "trigger");
    }

    /**
     * Resolves all trigger type structures of this section into trigger types.
     *
     * @return The resolved trigger types mapped by name.
     */
    private Map<String, TriggerImpl.Type> collectTriggerTypes(
            ComponentImpl component) throws ResolveException {
        final Map<String, TriggerImpl.Type> result =
                new HashMap<String, TriggerImpl.Type>();
        // Two elements with different keys can still resolve to the same trigger name, which is
        // why duplicates are checked again here after resolution.
        for (TriggerType type : getElementMap().values()) {
            TriggerImpl.Type ttype = type.toTriggerType(component);
            if (result.containsKey(ttype.getName())) {
                throw new ResolveException("trigger type " + ttype.getName()
                        + " duplicated in component " + component.getFullName());
            }
            result.put(ttype.getName(), ttype);
        }
        return result;
    }

    @Override
    protected TriggerType createElement(Map<String, Object> value)
            throws ParsingException {
        return newTriggerType(value);
    }

    /**
     * Resolves trigger types.
     *
     * @param component The component being resolved.
     * @param step The stage of resolution.
     */
    public Map<String, TriggerImpl.Type> resolveTriggerTypes(ComponentImpl component,
            StepKind step) throws ResolveException {
        // Only STEP_1 yields trigger types; every other step throws, so callers must call this
        // only for that step.
        switch (step) {
            case STEP_1:
                return collectTriggerTypes(component);
            default:
                break;
        }
        throw new ResolveException();
    }

    /**
     * Creates a new trigger type.
     *
     * @param value Stores fields and their values of the resource.
     * @return The created trigger type.
     * @throws ParsingException If fields of the resource is not valid.
     */
    protected TriggerType newTriggerType(Map<String, Object> value)
            throws ParsingException {
        final TriggerType type = new TriggerType(this);
        type.parse(value);
        return type;
    }

    @Override
    public String toString() {
        return "Trigger Section { " + "goals = " + getElementMap() + " }";
    }

    /**
     * This class represents a trigger type declared in a component.
     */
    static class TriggerType extends JsonNode {

        /**
         * Constructs a new trigger type.
         */
        TriggerType(TriggerSection section) {
            // The section argument is not stored; the type keeps no reference to its section.
            super(true);
        }

        @Override
        protected void parseContent(Map<String, Object> fields) {
        }

        @Override
        public String toString() {
            return "Trigger Type { " + super.toString() + " }";
        }

        /**
         * Resolves this structure into a trigger type.
         *
         * @param component The component being resolved.
         * @return The resolved trigger type.
         */
        TriggerImpl.Type toTriggerType(ComponentImpl component) throws ResolveException {
            // The name is resolved against the component, so a qualified name can yield a trigger
            // type owned by another component.
            Name ref = getName().resolve(component);
            return new TriggerImpl.Type(ref.getComponent(), ref.getFirst());
        }
    }

    /**
     * This class represents a standard event that refers to a trigger type.
     */
    static class StandardEvent {

        /** Stores event name. */
        private Name<?> event;

        StandardEvent() {
        }

        /**
         * Loads event name field from the specified <code>Map</code> object.
         *
         * @param fields The <code>Map</code> object containing the fields.
         * @param key The key of the event name field.
         * @throws ParsingException If field value is not valid.
         */
        void loadFromMap(Map<String, Object> fields, String key)
                throws ParsingException {
            // The flags passed to getString decide whether a missing or empty field is rejected
            // here or reaches parseName.
            parseName(JsonUtils2.getString(fields, key, false, true));
        }

        /**
         * Fills event internal field.
         *
         * @param event The parsed event name.
         * @throws ParsingException If the name is invalid.
         */
        void parseName(String event) throws ParsingException {
            try {
                // Name parsing reports failures as ResolveException; they are rewrapped so parsing
                // callers see a ParsingException.
                this.event = new Name.Compound(event);
            } catch (ResolveException e) {
                throw new ParsingException(e);
            }
        }

        @Override
        public String toString() {
            return "Standard Event { type = " + event + " }";
        }

        /**
         * Finds the trigger type associated with this event.
         *
         * @param component The component being resolved.
         * @return The trigger type.
         * @throws ResolveException If the trigger type is not found.
         */
        public TriggerImpl.Type findTriggerType(ComponentImpl component)
                throws ResolveException {
            // The resolved name replaces the parsed one, so later calls resolve an already
            // resolved name.
            event = event.resolve(component);
            ComponentImpl owner = event.getComponent();
            try {
                return owner.findTriggerTypeByName(event.getFirst());
            } catch (ResolveException e) {
                // The message names the referring component so a missing trigger type can be
                // traced to where it was used.
                throw new ResolveException(e + " referred from " + component.getFullName(), e);
            }
        }
    }
}
