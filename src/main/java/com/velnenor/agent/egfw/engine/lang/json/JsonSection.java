package com.velnenor.agent.egfw.engine.lang.json;

import com.velnenor.agent.egfw.engine.lang.Mergeable;
import com.velnenor.agent.egfw.engine.lang.ParsingException;

import java.util.List;
import java.util.Map;

/**
 * This class represents a section in the component descriptor file.
 *
 * @param <T> The type of element that can be stored in this section.
 * @param <R> The type of the objects the section resolves its elements into.
 * @param <C> The type of the component the elements are resolved in.
 */
public abstract class JsonSection<T extends JsonNode, R, C>
        extends ElementContainer<T> implements Mergeable {

    /** The component that the Section belongs to. */
    private final ComponentRef component;
    /** Stores an element type name, mainly for message. */
    private String elementType;

    /**
     * Constructs a new section.
     *
     * @param component The component structure that the section belongs to.
     * @param name The section name, e.g., "Channels".
     * @param elementType The section type, e.g., "channel".
     */
    public JsonSection(ComponentRef component, String name, String elementType) {
        this(component, name, elementType, false, true);
    }

    /**
     * Constructs a new section.
     *
     * @param component The component structure that the section belongs to.
     * @param name The section name, e.g., "Channels".
     * @param elementType The section type, e.g., "channel".
     * @param canBeEmpty Whether the section can be empty.
     * @param ordered Whether the element stored should be in keyed or list manner.
     */
    public JsonSection(ComponentRef component, String name, String elementType,
            boolean canBeEmpty, boolean ordered) {
        super(name, canBeEmpty, ordered);
        this.component = component;
        this.elementType = elementType;
    }

    /**
     * Returns the component that this section belongs to.
     *
     * @return The component.
     */
    public ComponentRef getComponent() {
        return component;
    }

    /**
     * Merges two sections.
     *
     * @param section The second section to merge.
     * @return The result section, or <code>null</code> if
     *         both are empty.
     * @throws ParsingException If a descriptor is invalid.
     */
    public JsonSection<T, R, C> merge(JsonSection<T, R, C> section) throws ParsingException {
        // A null section leaves this one unchanged, so merging with nothing is harmless.
        if (section == null) {
            return this;
        }
        if (isEmpty()) {
            // This section is empty: return the other one, or null if it is empty too.
            return section.isEmpty() ? null : section;
        } else if (section.isEmpty()) {
            return this;
        }

        // Map-based sections reject a key already present; list-based sections simply append,
        // keeping this section's elements first.
        if (isUnique()) {
            final Map<String, T> elements = getElementMap();
            for (Map.Entry<String, T> goal : section.getElementMap().entrySet()) {
                // The check runs per entry, so entries put before the duplicate stay in this
                // section when the exception is thrown.
                if (elements.containsKey(goal.getKey())) {
                    throw new ParsingException(goal.getKey()
                            + " duplicated " + elementType
                            + " of partial component " + component.getName());
                }
                elements.put(goal.getKey(), goal.getValue());
            }
        } else {
            final List<T> elements = getItems();
            elements.addAll(section.getItems());
            setElements(elements);
        }
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDuplicate(T node) {
        // The checked ParsingException is thrown and caught only so sneakyThrow can rethrow it
        // unchecked; callers still receive a ParsingException.
        try {
            throw new ParsingException(elementType + " " + node.getName()
                    + " duplicated in component " + component.getName()
                    + " (" + ((component.getPath() != null)
                            ? component.getPath() : "?") + ")");
        } catch (Throwable e) {
            // The overridden method declares no checked exception.
            throw sneakyThrow(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object combine(Object with) throws ParsingException {
        // Throws ClassCastException if the argument is not a JsonSection.
        return merge((JsonSection<T, R, C>) with);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " { elements = " + getElementMap() + " }";
    }

    /**
     * Generic erasure makes the cast unchecked, so any Throwable is rethrown without the compiler
     * demanding a throws clause; the return type only lets callers write "throw sneakyThrow(e)".
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
