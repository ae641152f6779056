package com.velnenor.agent.egfw.engine.lang.json;

import com.velnenor.agent.egfw.engine.lang.ParsingException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for all JSON sections containing parsable elements.
 * @param <T> Subclass type of contained elements.
 */
public abstract class ElementContainer<T extends JsonNode> extends JsonNode {

    private String mTag;
    private List<T> elements;
    private Map<String, T> elementMap;
    /**
     * Only when unique is true are duplicates rejected and the element map built.
     */
    private boolean unique;

    /**
     * Creates an element container.
     * @param aTag The tag associated with this container.
     * @param aNameRequired True when this container must have a name.
     * @param aUnique True when element names are unique
     */
    public ElementContainer(String aTag, boolean aNameRequired, boolean aUnique) {
        super(aNameRequired);
        this.mTag = aTag;
        this.unique = aUnique;
    }

    @Override
    protected void parseContent(Map<String, Object> map) throws ParsingException {
        // A missing list under the tag leaves elements null, so the container counts as empty.
        List<Object> elementsObj = JsonUtils2.getList(map, this.mTag, true);
        if (elementsObj != null) {
            parseElements(elementsObj);
        }
    }

    /**
     * Parses an element into a JSON node.
     * @param element The JSON object.
     * @return A corresponding JSON node, or null if element is not parsed.
     * @throws ParsingException If the element could not be parse successfully.
     */
    protected abstract JsonNode createElement(Map<String, Object> element) throws ParsingException;

    /**
     * Returns the parsed elements of this container as a list.
     * @return the parsed elements of this container as a list.
     */
    public List<T> getItems() {
        if (this.elements != null) {
            // A copy is returned, so callers cannot alter the parsed list.
            return new ArrayList<T>(this.elements);
        }
        else {
            return new ArrayList<T>();
        }
    }

    /**
     * Returns the parsed elements of this container as a map. If element names are not unique
     * in this container, the returned map is empty.
     * @return the parsed elements of this container as a map.
     */
    public Map<String, T> getElementMap() {
        if (this.elementMap != null) {
            // This returns the internal map itself, not a copy. It stays empty for non-unique
            // containers and before parsing.
            return this.elementMap;
        }
        else {
            return Collections.emptyMap();
        }
    }

    protected boolean isUnique() {
        return this.unique;
    }

    /**
     * Invoked when a duplicate of an element is found.
     * @param dup The duplicate element.
     * @throws ParsingException If there is a parsing problem.
     */
    protected void onDuplicate(T dup) throws ParsingException {
        throw new ParsingException("element " + dup.getName() + " duplicated");
    }

    /**
     * Load JSON elements from a loaded JSON list.
     * @param elementsObj A list of objects to be parsed into elements of this container.
     * @throws ParsingException If parsing objects into elements failed.
     */
    @SuppressWarnings("unchecked")
    protected void parseElements(List<Object> elementsObj) throws ParsingException {
        List<T> elements = new ArrayList<T>();
        for (int i = 0; i < elementsObj.size(); i++) {
            Map<String, Object> elementObj = JsonUtils2.getMapAt(elementsObj, i);
            T element = (T) createElement(elementObj);
            // Null results and unavailable elements (disabled or empty) are dropped before the
            // duplicate check, so a disabled duplicate is never reported.
            if (element != null && element.isAvailable()) {
                elements.add(element);
            }
        }

        // Duplicates are checked before the list is stored, so a failing check leaves the previous
        // elements in place.
        checkDuplicates(elements);
        setElements(elements);
    }

    protected void setElements(List<T> elements) {
        this.elements = elements;
    }

    /**
     * If duplicate element names is not allowed, this checks for duplicates, and throws a parsing
     * exception if a duplicate name is found.
     * @param elements The current list of elements.
     * @throws ParsingException If parsing has been failed.
     */
    protected void checkDuplicates(List<T> elements) throws ParsingException {
        if (unique) {
            Map<String, T> elementMap = new HashMap<String, T>();
            for (T element: elements) {
                // In a unique container, every available element must carry a name, or this
                // dereferences null.
                String eName = element.getName().getText();
                if (elementMap.containsKey(eName)) {
                    // The default onDuplicate throws. If an override returns instead, the later
                    // element replaces the earlier one in the map, while both stay in the list.
                    onDuplicate(element);
                }
                elementMap.put(eName, element);
            }
            this.elementMap = elementMap;
        }
    }

    @Override
    public boolean isEmpty() {
        // Emptiness comes from the element list alone, not from the flag set by JsonNode.parse.
        return this.elements == null || this.elements.isEmpty();
    }

    @Override
    public String toString() {
        return "tag = " + this.mTag + ", elements = " + this.elements
             + ", empty ? " + isEmpty() + ", " + super.toString();
    }
}
