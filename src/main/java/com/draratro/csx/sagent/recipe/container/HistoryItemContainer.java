/*
 * Stores a HistoryItem as a string from the SIMPLEJSON_1 character serializer, along with the
 * item's runtime class name and its item type code. The constructor runs setHistoryItem, which
 * fills all three fields at once. getHistory resolves the class by name and deserializes the
 * string back into that concrete type. Reading fails softly and returns null, but passing a null
 * item to the setter throws. clone copies the fields shallowly, so a copy shares the same
 * immutable strings.
 */
package com.draratro.csx.sagent.recipe.container;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationParseException;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds a HistoryItem in serialized form together with its class name and item type.
 */
public final class HistoryItemContainer implements SAgentSerializable, Cloneable {
    private static final Logger LOGGER = LoggerFactory.getLogger(HistoryItemContainer.class.getSimpleName());

    private String mObject;
    private String mClassName;
    /**
     * Holds -1 only until setHistoryItem runs, which the constructor always does.
     */
    private int mItemType = -1;

    public HistoryItemContainer(HistoryItem historyItem) {
        setHistoryItem(historyItem);
    }

    @Override
    public HistoryItemContainer clone() {
        try {
            // Returns a field-by-field copy. Because the class implements Cloneable, Object.clone
            // does not throw here.
            return HistoryItemContainer.class.cast(super.clone());
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public HistoryItem getHistory() {
        StreamSerializer json = SAgentSerializers.createCharacterBasedSerializer(SerializationFormat.SIMPLEJSON_1);
        ClassLoader cl = HistoryItemContainer.class.getClassLoader();
        if (cl == null) {
            throw new RuntimeException();
        }
        Class<?> cls = null;
        try {
            // Passing true initializes the item class, so its static initializers run before
            // deserialization.
            cls = Class.forName(mClassName, true, cl);
        } catch (ClassNotFoundException e) {
            LOGGER.debug("ClassNotFoundException : " + mClassName);
        }
        if (cls != null) {
            try {
                // Uses the class resolved by name so that the concrete subtype is rebuilt, not
                // just the HistoryItem interface.
                return (HistoryItem) json.deserialize(mObject, cls);
            } catch (SAgentSerializationParseException e) {
                LOGGER.debug("deserialize parse exception : " + mClassName);
            } catch (ClassCastException e) {
                LOGGER.debug("ClassCastException : " + mClassName);
            }
        }

        // This is reached when the class is missing, the text does not parse, or the result is not
        // a HistoryItem.
        return null;
    }

    public int getItemType() {
        return mItemType;
    }

    public void setHistoryItem(HistoryItem historyItem) {
        if (historyItem != null) {
            StreamSerializer json = SAgentSerializers.createCharacterBasedSerializer(SerializationFormat.SIMPLEJSON_1);
            // Serializes against the runtime class, so fields of a subtype are included.
            mObject = json.serializeWithType(historyItem, historyItem.getClass());
            mClassName = historyItem.getClass().getName();
            mItemType = historyItem.getItemType();
        } else {
            LOGGER.error("HistoryItem is null");
            throw new IllegalArgumentException("HistoryItem is null");
        }
    }

    @Override
    public String toString() {
        return mObject;
    }
}
