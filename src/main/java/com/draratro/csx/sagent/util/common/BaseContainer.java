/*
 * Keeps one object as a typed JSON string plus its runtime class name, so a container subclass can
 * carry any value through the SIMPLEJSON_1 character serializer. setObject serializes the value
 * and records its class. getObject loads that class by name through this class's loader and
 * deserializes the stored text back. getObject returns null until setObject has run, and also when
 * the class cannot be loaded or the text fails to parse.
 */
package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationParseException;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ObjectをString型にシリアライズしてくれるContainerクラスを作る際に継承するスーパークラス
 */

public abstract class BaseContainer<T> implements SAgentSerializable, Cloneable {
    private final transient Logger mLogger = LoggerFactory.getLogger(BaseContainer.class);

    /**
     * Fully qualified name of the stored object's runtime class, which getObject passes to
     * Class.forName.
     */
    private String mClassName;

    /**
     * Text produced by serializeWithType; valid() needs both this and the class name to be set.
     */
    private String mObjectStr;

    @Override
    public Object clone() {
        try {
            // Gives a shallow copy. Both stored fields are immutable Strings, so sharing them
            // cannot link the copy and the original.
            return super.clone();
        } catch (final CloneNotSupportedException e) {
            return null;
        }
    }

    public T getObject() {
        if (!valid()) {
            return null;
        }
        final StreamSerializer serializer = SAgentSerializers
                .createCharacterBasedSerializer(SerializationFormat.SIMPLEJSON_1);

        final ClassLoader loader = BaseContainer.class.getClassLoader();
        // A null loader would make Class.forName search only the bootstrap loader, so the method
        // fails here instead of looking up the wrong class.
        if (loader == null) {
            throw new RuntimeException();
        }

        Class<?> clz = null;
        try {
            // Passing true runs the class's static initializers before deserialization uses it.
            clz = Class.forName(mClassName, true, loader);
        } catch (final ClassNotFoundException e) {
            mLogger.debug("ClassNotFoundException : " + mClassName);
        }
        if (clz != null) {
            try {
                // Unchecked cast: if T does not match the stored class, the ClassCastException
                // appears at the caller's assignment, not here.
                return (T)serializer.deserialize(mObjectStr, clz);
            } catch (final SAgentSerializationParseException e) {
                mLogger.debug("deserialize parse exception : " + mClassName);
                return null;
            }
        } else {
            return null;
        }
    }

    public void setObject(final T object) {
        // Checked first because object.getClass() below needs a non-null value.
        if (object == null) {
            mLogger.error("object is null");
            throw new IllegalArgumentException("object is null");
        }

        final StreamSerializer serializer = SAgentSerializers
                .createCharacterBasedSerializer(SerializationFormat.SIMPLEJSON_1);

        // If serialization throws, neither field is assigned, so the previous contents stay as
        // they were.
        mObjectStr = serializer.serializeWithType(object, object.getClass());
        mClassName = object.getClass().getName();
    }

    @Override
    public String toString() {
        return (mObjectStr != null) ? mObjectStr : "empty";
    }

    public boolean valid() {
        return (mClassName != null && mObjectStr != null);
    }
}
