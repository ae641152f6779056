package com.velnenor.agent.egfw.engine.lang.json;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.impl.ComponentImpl;
import com.velnenor.agent.egfw.engine.impl.EventImpl;
import com.velnenor.agent.egfw.engine.impl.Name;
import com.velnenor.agent.egfw.engine.lang.ParsingException;

import java.util.HashMap;
import java.util.Map;

/**
 * A component's event section. Each element is an event category.
 *
 */
class EventSection extends JsonSection<EventSection.EventCategory, EventImpl.Category, ComponentImpl> {

    EventSection(ComponentRef componentRef) {
        super(componentRef, "Events", "event category");
    }

    @Override
    protected JsonNode createElement(Map element) throws ParsingException {
        return parseCategory(element);
    }

    /**
     * Parses a category of this section.
     * @param element The JSON object.
     * @return The reference to the parsed category
     * @throws ParsingException If parsing a category has been failed.
     */
    protected EventCategory parseCategory(Map<String, Object> element) throws ParsingException {
        EventCategory category = new EventCategory(this);
        category.parse(element);
        return category;
    }

    /**
     * Resolves events of the given step for this section.
     * @param arg The component into which the events should be created.
     * @param step The build step.
     * @return The map of event categories.
     * @throws ResolveException If resolving the events has been failed, or if the step is not
     *         STEP_2.
     */
    public Map<String, EventImpl.Category> resolve2(ComponentImpl arg, StepKind step)
            throws ResolveException {
        // Only step two is accepted. Any other step throws a ResolveException without a message.
        switch (step) {
        case STEP_2:
            return buildCategories(arg);
        default:
            throw new ResolveException();
        }
    }

    private Map<String, EventImpl.Category> buildCategories(ComponentImpl component)
            throws ResolveException {
        Map<String, EventImpl.Category> categories =
                new HashMap<String, EventImpl.Category>();
        // Categories are taken from the element map, so iteration order follows the HashMap and
        // not the JSON order.
        for (EventCategory category: this.getElementMap().values()) {
            EventImpl.Category category0 = category.buildCategory(component);
            // This is checked again on the resolved names, because the element map is keyed by the
            // raw name text.
            if (categories.containsKey(category0.getName())) {
                throw new ResolveException("event category " + category0.getName()
                        + " duplicated in component " + component.getFullName());
            }
            categories.put(category0.getName(), category0);
        }
        return categories;
    }

    @Override
    public String toString() {
        return "Event Section { event categories = " + this.getElementMap() + " }";
    }

    static class EventType2 extends JsonNode {
        private PropertySection.PropertiesSection<EventImpl.Type> properties;
        private final EventCategory category;

        EventType2(EventCategory aCategory) {
            super(true);
            this.category = aCategory;
        }

        @Override
        protected void parseContent(Map<String, Object> map) throws ParsingException {
            // The properties are parsed in the context of the ComponentRef that owns this section.
            PropertySection.PropertiesSection<EventImpl.Type> properties =
                    new PropertySection.PropertiesSection<EventImpl.Type>(
                            this.category.section.getComponent());
            properties.parse(map);
            this.properties = properties;
        }

        /**
         * Builds the parsed representation.
         * @param category The EGFW category which should be the parent of this type.
         * @return The EGFW representation of this type.
         * @throws ResolveException If type could not be resolved successfully.
         */
        EventImpl.Type buildType(EventImpl.Category category) throws ResolveException {
            // The name is resolved against the category's component, and only its first part names
            // the type.
            Name name = getName().resolve(category.getComponent());
            EventImpl.Type type = new EventImpl.Type(category, name.getFirst());
            type.setProperties(this.properties.createProperties(type));
            return type;
        }

        @Override
        public String toString() {
            return "Event Type { " + super.toString() + " }";
        }
    }

    static class EventCategory extends ElementContainer<EventType2> {
        private final EventSection section;

        EventCategory(EventSection section) {
            // Types are listed under "Types", need a name and must be unique within the category.
            super("Types", true, true);
            this.section = section;
        }

        @Override
        protected EventType2 createElement(Map element) throws ParsingException {
            return parseType(element);
        }

        /**
         * Parses an event type of this category.
         * @param element The JSON object representing the type.
         * @return The parse product, or null of not parsed.
         * @throws ParsingException If the JSON could not be successfully parsed.
         */
        protected EventType2 parseType(Map<String, Object> element) throws ParsingException {
            EventType2 type = new EventType2(this);
            type.parse(element);
            return type;
        }

        @Override
        protected void onDuplicate(EventType2 dup) {
            reportDuplicateType(dup);
        }

        protected void reportDuplicateType(EventType2 dup) {
            // the ParsingException is rethrown without being declared
            try {
                throw new ParsingException(
                        "event type " + dup.getName()
                      + " duplicated in category " + getName().getText()
                      + " in component " + section.getComponent().getName()
                      + " (" + (section.getComponent().getPath() != null
                        ? section.getComponent().getPath()
                      : "?") + ")");
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

        /**
         * Outputs an EGFW representation of this category, which contains all types of
         * this category.
         * @param component The component.
         * @return The EGFW representation of this category.
         * @throws ResolveException If the EGFW representation could not be created.
         */
        EventImpl.Category buildCategory(ComponentImpl component) throws ResolveException {
            Name name = getName().resolve(component);
            EventImpl.Category category = new EventImpl.Category(component, name.getFirst());

            Map<String, EventImpl.Type> types = new HashMap<String, EventImpl.Type>();
            // Types come from the element map, keyed by raw name, and duplicates are checked again
            // on resolved names.
            for (EventType2 type: getElementMap().values()) {
                EventImpl.Type type0 = type.buildType(category);
                if (types.containsKey(type0.getName())) {
                    throw new ResolveException("event type " + type0.getName()
                            + " duplicated in category " + category.getName()
                            + " in component " + component.getFullName());
                }
                types.put(type0.getName(), type0);
            }
            // The category is initialized only after all its types are built, since each type
            // takes the category as its parent.
            category.initialize(types);
            return category;
        }

        @Override
        public String toString() {
            return "Event Category { " + super.toString()
                    + ", types = " + getElementMap() + " }";
        }

        /**
         * Rethrows the given throwable without declaring it.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // T is inferred as RuntimeException at the call site, so the checked ParsingException
            // passes the compiler undeclared.
            throw (T) thrown;
        }
    }
}
