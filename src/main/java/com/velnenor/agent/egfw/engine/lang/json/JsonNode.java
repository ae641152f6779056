package com.velnenor.agent.egfw.engine.lang.json;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.impl.Name;
import com.velnenor.agent.egfw.engine.lang.ParsingException;

import java.util.Map;

/**
 * Base class of all sections and parts involved in JSON parsing, which belong to the same symbol
 * tree.
 *
 */
public abstract class JsonNode {
    private Name<?> mName = null;
    private String mDescription = null;

    private boolean nameRequired;
    private boolean enabled;
    private boolean empty;

    /**
     * Creates a JsonNode without a required name.
     */
    public JsonNode() {
        this(false);
    }

    /**
     * Creates a JsonNode with an optional or mandatory name.
     * @param aNameRequired When true, the name is mandatory
     */
    public JsonNode(boolean aNameRequired) {
        // A new node starts disabled and empty, so isAvailable stays false until parse completes.
        this.nameRequired = aNameRequired;
        this.enabled = false;
        this.empty = true;
    }

    /**
     * Parses the JSON elements and fills internal data of this node.
     * @param object A map object representing a JSON object.
     * @throws ParsingException If the JSON data could not be parsed into valid data for further
     *         processing, a ParsingException is thrown.
     */
    public void parse(Map<String, Object> object) throws ParsingException {
        this.enabled = JsonUtils2.getBoolean(object, "Enabled", true, true);
        // A disabled node returns before name, description and body are read, and it stays empty
        // and unavailable.
        if (!this.enabled) {
            return;
        }

        if (nameRequired) {
            this.mName = parseName(object);
        }

        this.mDescription = JsonUtils2.getString(object, "Description", true, true);

        // The empty flag is cleared only after parseBody returns, so a body that throws leaves the
        // node empty. Subclasses that override isEmpty ignore this flag.
        parseContent(object);
        setEmpty(false);
    }

    /**
     * This method should parse specific data of subclasses.
     * @param object A map object representing a JSON object.
     * @throws ParsingException If the JSON data could not be parsed into valid data for further
     *         processing, a ParsingException is thrown.
     */
    protected abstract void parseContent(Map<String, Object> object) throws ParsingException;

    /**
     * Parses the name section of the current element.
     * @param object The name object.
     * @return The name of this node.
     * @throws ParsingException If name could not be parsed.
     */
    protected Name<?> parseName(Map<String, Object> object) throws ParsingException {
        String nameText = JsonUtils2.getString(object, "Name", false, true);
        // Name.Simple reports bad names as ResolveException, which is wrapped to match the
        // declared ParsingException.
        try {
            return new Name.Simple(nameText);
        }
        catch (ResolveException e) {
            throw new ParsingException(e);
        }
    }

    /**
     * Returns the name object of this node, or null if no name is set.
     * @return The name object of this node
     */
    public Name<?> getName() {
        // This is null unless a name was required and parsed, or set through setName.
        return this.mName;
    }

    /**
     * Sets if this node is empty. The empty flag should be set from the outside, since the base
     * implementation lacks knowledge about the body of a subclass.
     * @param isEmpty True when the node is empty.
     */
    protected void setEmpty(boolean isEmpty) {
        this.empty = isEmpty;
    }

    /**
     * Returns the description of this node.
     * @return the description of this node.
     */
    public String getDescription() {
        return this.mDescription;
    }

    /**
     * Returns true when this node is available, of false for not available.
     * @return True if this node is available, false otherwise.
     */
    public boolean isAvailable() {
        return isEnabled() && !isEmpty();
    }

    /**
     * Returns true when the node is empty, false otherwise.
     * @return True when the node is empty, false otherwise.
     */
    public boolean isEmpty() {
        return empty;
    }

    /**
     * Returns true when the node is enabled, false otherwise.
     * @return True when the node is enabled, false otherwise.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets if this node is enabled.
     * @param enable True when this is enabled.
     */
    protected void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    /**
     * Sets the name representation of this node.
     * @param name The name representation.
     */
    protected void setName(Name<?> name) {
        this.mName = name;
    }

    @Override
    public String toString() {
        // The name is shown only for nodes that require one.
        String sName = this.nameRequired ? "name = " + this.mName + ", " : "";
        return sName + "description = " + this.mDescription + ", enabled ? " + this.enabled;
    }
}
