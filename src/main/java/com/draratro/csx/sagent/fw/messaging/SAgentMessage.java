package com.draratro.csx.sagent.fw.messaging;

import com.draratro.csx.sagent.fw.common.ReflectiveObject;
import com.draratro.csx.sagent.fw.util.Preconditions;
import com.draratro.csx.sagent.fw.serialize.SAgentExternalizable;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.fw.serialize.SerializationVersion;
import com.draratro.csx.sagent.fw.serialize.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ClassUtils;

/**
 * Messages of Smart Agent.
 * <p>
 * A message holds a list of data and its {@link MetaData}, and can be transported
 * via Serialization / Deserialization.
 *
 */
@SerializationVersion(1)
public abstract class SAgentMessage extends ReflectiveObject implements SAgentExternalizable, Serializable {

    private List<Object> mData;

    private static final long serialVersionUID = 8712892992041269121L;

    /**
     * Creates a Message such as below.
     *
     * @param data body of message.
     */
    protected SAgentMessage(List<Object> data) {
        // Rejects null at construction so the methods below can read the list without null checks.
        mData = Preconditions.checkNotNull(data, "data");
    }

    /**
     * Creates the message.
     *
     * @param data arguments are mapped to {@link #getData()}
     * @return {@link SAgentMessage} instance of internal implementation
     */
    public static SAgentMessage of(Object... data) {
        // The list returned by Arrays.asList wraps the varargs array itself, and the data types
        // are taken from the runtime classes of the same values.
        return new Impl(Arrays.asList(data));
    }

    /**
     * Returns the value of the message attribute with the specified name.
     *
     * @return value of message attribute, or {@code null} if no attribute exists matching the specified name.
     */
    public String getAttribute(String name) {
        // Null names are rejected before the lookup, so a null result always means the attribute
        // is absent.
        return getMetaData().getAttributes().get(Preconditions.checkNotNull(name, "name"));
    }

    /**
     * Returns the body of this {@link SAgentMessage}.
     *
     * @param i index of data
     * @return data object of <code>index</code>, if the data is nullable, returns {@code null}.
     */
    public Object getData(int i) {
        return getData().get(i);
    }

    /**
     * Returns the body od this {@link SAgentMessage}. Note that this method returns an unmodifiable view.
     *
     * @return data
     */
    public List<Object> getData() {
        // Callers get a read-only view; the list is replaced only through setData or readFrom.
        return Collections.unmodifiableList(mData);
    }

    /**
     * Returns the type of the data of index.
     *
     * @param i index of data
     * @return type of the specified data.
     */
    public Type getDataType(int i) {
        // Indexes the meta data types, which must line up one to one with getData.
        return getDataType().get(i);
    }

    /**
     * Returns the type of {@link #getData() the data}.
     *
     * @return type of data.
     */
    public final List<Type> getDataType() {
        return getMetaData().getDataTypes();
    }

    /**
     * Don't forget implements meta data access method {@link #getMetaData}.
     *
     * @return the properties of this message.
     */
    protected abstract MetaData getMetaData();

    /**
     * Returns true if no data in this {@link SAgentMessage}.
     */
    public boolean isEmpty() {
        return getData().isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readFrom(ValueReader valueReader) {
        readMetaDataFrom(valueReader);
        // A fresh list is needed because the constructor's list may be fixed-size or unmodifiable.
        mData = new ArrayList<Object>();
        // The meta data must already be read here, since its types decide how many values follow
        // and how each one is decoded.
        for (Type type : getMetaData().getDataTypes()) {
            mData.add(valueReader.readValue(type));
        }
    }

    /**
     * Implementation must call at the first time of {@link #readFrom(com.draratro.csx.sagent.fw.serialize.SAgentExternalizable.ValueReader)}
     * because meta data is used by below process.
     *
     * @param valueReader the reader
     */
    protected abstract void readMetaDataFrom(ValueReader valueReader);

    /**
     * Updates the properties of this message.
     *
     * @param name      the name of the property
     * @param attribute value to be updated. If value is null, the property is removed.
     */
    public void setAttribute(String name, String attribute) {
        Preconditions.checkNotNull(name,"name");
        Map<String, String> mutableAttributes = getMetaData().getMutableAttributes();

        // Removing from a map that does not exist is a no-op, so a null value with no attributes
        // does nothing.
        if(attribute == null) {
            if(mutableAttributes != null) {
                mutableAttributes.remove(name);
                return;
            }
        } else {
            if(mutableAttributes == null) {
                // LinkedHashMap keeps attributes in the order they were first set.
                mutableAttributes = new LinkedHashMap<String, String>();
            }

            mutableAttributes.put(name, attribute);
            // Stored back so that a newly created map becomes the meta data's live map.
            getMetaData().setMutableAttributes(mutableAttributes);
        }
    }

    protected void setData(List<Object> data) {
        mData = Preconditions.checkNotNull(data, "data");
    }

    /**
     * Implementation must call at the first time of {@link #writeTo(com.draratro.csx.sagent.fw.serialize.SAgentExternalizable.ValueWriter)}
     *
     * @param valueWriter the writer.
     */
    protected abstract void writeMetaDataTo(ValueWriter valueWriter);

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeTo(ValueWriter valueWriter) {
        // Meta data goes first so that readFrom can learn the types before it reads the values.
        writeMetaDataTo(valueWriter);
        int i = 0;
        for (Type type : getDataType()) {
            // Writes one value per declared type; data longer than the type list is silently
            // dropped, and shorter data throws.
            valueWriter.writeValue(getData(i++), type);
        }
    }

    public enum Feature {
        /**
         * For processing embedded data.
         */
        READ_ONLY,
        /**
         * Response is cache-able.
         */
        CHACHEABLE,
        /**
         * This request can accept Streaming response.
         */
        STREAMING,
        /**
         * The request will be sent outside of the in-process boundary.
         */
        REMOTE_ACCESS,
    }

    /**
     * Properties of {@link SAgentMessage}.
     */
    @SerializationVersion(1)
    public static class MetaData extends ReflectiveObject implements SAgentSerializable, Serializable {

        private static final long serialVersionUID = -3119861493744818580L;

        @SerializedName("types")
        private Class<?>[] mClassArray;

        @SerializedName("features")
        private EnumSet<Feature> mFeatures;

        @SerializedName("attr")
        private Map<String, String> mAttributes;

        @SerializedName("mid")
        private String mMessageId;

        @SerializedName("mt")
        private String mMessageType;

        /**
         * Constructs instance for Serialization of runtime.
         */
        protected MetaData() {
        }

        MetaData(Object... data) {
            // Records each value's runtime class; ClassUtils maps a null element to a null class.
            mClassArray = ClassUtils.toClass(data);
        }

        public Map<String, String> getAttributes() {
            // Never returns null; the empty map stands in for an unset field.
            return mAttributes == null ? Collections.<String, String>emptyMap() : Collections.unmodifiableMap(mAttributes);
        }

        protected List<Type> getDataTypes() {
            return mClassArray == null ? Collections.<Type>emptyList() : Arrays.<Type>asList(mClassArray);
        }

        public Set<Feature> getFeatures() {
            // Returns a copy, so callers cannot change the stored features.
            return mFeatures == null ? EnumSet.noneOf(Feature.class) : EnumSet.copyOf(mFeatures);
        }

        /**
         * Returns the message id.
         *
         * @return message identifier.
         */
        public String getMessageId() {
            return mMessageId;
        }

        public String getMessageType() {
            return mMessageType;
        }

        Map<String, String> getMutableAttributes() {
            return mAttributes;
        }

        public void setAttributes(Map<String, String> map) {
            // An empty or null map is stored as null, keeping "no attributes" in one form.
            if(map == null || map.isEmpty()) {
                mAttributes = null;
            } else {
                // Copies the map, so later changes to the caller's map do not leak in.
                mAttributes = new HashMap<String, String>(map);
            }
        }

        protected void setDataType(List<Type> dataTypes) {
            Preconditions.checkNotNull(dataTypes, "dataType");
            if(dataTypes.isEmpty()) {
                mClassArray = null;
            } else {
                List<Class<?>> classes = new ArrayList<Class<?>>();
                for (Type type : dataTypes) {
                    // Generic types are reduced to raw classes, so type arguments such as the
                    // element of List<String> are lost.
                    classes.add(org.apache.commons.lang3.reflect.TypeUtils.getRawType(type, null));
                }
                mClassArray = classes.toArray(ArrayUtils.EMPTY_CLASS_ARRAY);
            }
        }

        protected void setFeatures(Collection<Feature> features) {
            // EnumSet.copyOf throws on an empty Collection that is not an EnumSet, because it
            // cannot infer the enum type.
            mFeatures = EnumSet.copyOf(features);
        }

        protected void setMessageId(String mid) {
            mMessageId = mid;
        }

        protected void setMessageType(String mt) {
            mMessageType = mt;
        }

        void setMutableAttributes(Map<String, String> attributes) {
            // Stores the caller's map without copying, so setAttribute's later puts are seen here.
            mAttributes = attributes;
        }
    }

    static class Impl extends SAgentMessage {

        private static final long serialVersionUID = 618737161980199744L;

        private MetaData mMeta;

        Impl(List<Object> data) {
            super(data);
            // Types are derived from the runtime classes of the arguments, not declared types.
            mMeta = new MetaData(data.toArray());

        }

        @Override
        protected MetaData getMetaData() {
            return mMeta;
        }

        @Override
        protected void readMetaDataFrom(ValueReader valueReader) {
            mMeta = valueReader.read(MetaData.class);
        }

        @Override
        protected void writeMetaDataTo(ValueWriter valueWriter) {
            valueWriter.writeValue(mMeta, MetaData.class);
        }
    }


}
