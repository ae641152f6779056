/*
 * Moves an arbitrary object across a binder call as two strings: its class name and its
 * SIMPLEJSON_1 text. The sender builds the pair from an object, writeToParcel sends both strings
 * in that order, readFromParcel restores them, and getObject loads the named class and
 * deserializes the text into a new object. A null source object is encoded as NULL_OBJECT in both
 * strings, so the receiver can tell it apart from an empty instance.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationException;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;

/**
 *
 * This class can encapsulate specific object types and write/read to/from
 * parcel
 */
public abstract class JsonParcelableBase implements Parcelable {
    /**
     * Empty in a no-argument instance; set by a constructor or read from the parcel.
     */
    private String mClassName = "";
    private String jsonData = "";

    public JsonParcelableBase() {
    }

    public JsonParcelableBase(String className, String jsonData) {
        this.mClassName = className;
        this.jsonData = jsonData;
    }

    protected JsonParcelableBase(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Uses a fresh serializer on each call and records the runtime class of o, so an object of a
     * subclass comes back from getObject as that subclass.
     */
    public JsonParcelableBase(Object o) {
        if (o != null) {
            StreamSerializer serializer = (StreamSerializer) SAgentSerializers
                    .createSerializer(SerializationFormat.SIMPLEJSON_1);
            mClassName = o.getClass().getName();
            jsonData = serializer.serializeToString(o);
        } else {
            mClassName = "NULL_OBJECT";
            jsonData = "NULL_OBJECT";
        }
    }

    private void readFromParcel(Parcel in) {
        mClassName = in.readString();
        jsonData = in.readString();
    }

    /**
     * Obtain the object.
     *
     * @return null
     *             if it is an empty object or does not instantiable any object,
     *         or any object according to the information encapsulated in this
     *         object.
     */
    public <T> T getObject() {
        // A pair that fails valid yields null without the serializer being created.
        if (valid()) {
            if (isNullObject()) {
                return null;
            }

            StreamSerializer serializer = (StreamSerializer) SAgentSerializers
                    .createSerializer(SerializationFormat.SIMPLEJSON_1);

            // The class is resolved through the loader that loaded this class, so the named type
            // must be visible to it; a null loader throws RuntimeException instead of returning
            // null.
            ClassLoader classLoader = JsonParcelableBase.class.getClassLoader();
            if (classLoader != null) {
                try {
                    Class<T> clazz = (Class<T>) Class.forName(mClassName, true, classLoader);
                    T ret = serializer.deserialize(jsonData, clazz);
                    return ret;
                } catch (ClassNotFoundException e) {
                    // Do nothing.
                } catch (ClassCastException e) {
                    // Do nothing.
                } catch (SAgentSerializationException ex) {
                    // Do nothing;
                }
            } else {
                throw new RuntimeException();
            }
        }
        return null;
    }

    public boolean valid() {
        return StringUtils.isNotBlank(mClassName)
                && StringUtils.isNotBlank(jsonData);
    }

    public boolean isNullObject() {
        // Checks only the class name, so NULL_OBJECT there counts as a null object whatever the
        // JSON text holds.
        return "NULL_OBJECT".equals(mClassName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mClassName);
        dest.writeString(jsonData);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
