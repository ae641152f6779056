/*
 * Wraps an arbitrary object as a pair of strings, the name of its runtime class and its Gson JSON,
 * so the container itself can be serialized and later rebuilt as the right concrete type. fromJson
 * and toJson move the whole container to and from JSON. getObject loads the stored class by name,
 * checks it against the requested type and parses the stored JSON into it. All conversions share
 * one Gson.
 */
package com.velnenor.agent.asset.common.json;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.LongSerializationPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link Jsonable}な任意のオブジェクトをJsonとして保持する。
 */
public class JsonableContainer implements JsonableValue {

    private static final Logger sLogger = LoggerFactory.getLogger(JsonableContainer.class);
    private static final long serialVersionUID = -8389021174308161901L;
    /**
     * Long values are written as JSON strings, so 5L becomes "5" rather than 5.
     */
    private static final Gson sGson = new GsonBuilder()
            .setLongSerializationPolicy(LongSerializationPolicy.STRING)
            .create();
    private final String mClassName;
    private final String mObjectStr;

    public JsonableContainer(Class clazz, Object object) {
        // The runtime class is recorded rather than clazz, so a subclass instance is later rebuilt
        // as that subclass. clazz is used only when object is null.
        mClassName = (object != null) ? object.getClass().getName() : clazz.getName();
        mObjectStr = sGson.toJson(object);
    }

    public static JsonableContainer fromJson(String jsonString) {
        try {
            final JsonableContainer container = sGson.fromJson(jsonString, JsonableContainer.class);
            // Gson can return null instead of throwing, and that case is turned into
            // IllegalArgumentException just like a syntax error.
            Preconditions.checkArgument(container != null, "must not null value jsonString. " + jsonString);
            return container;
        } catch (JsonSyntaxException e) {
            sLogger.error("fromJson() : JsonSyntaxException.", e);
            throw new IllegalArgumentException(e);
        }
    }

    public static String toJson(JsonableContainer container) {
        return sGson.toJson(container);
    }

    /**
     * A container that fromJson built from JSON lacking either field holds null there, and
     * getObject refuses it.
     */
    private boolean valid() {
        return mClassName != null && mObjectStr != null;
    }

    public <T> T getObject(Class<T> clazz) throws ClassNotFoundException {
        if (!valid()) {
            sLogger.error("getObject() : invalid object. mClassName={}, mObjectStr={}",
                    mClassName, mObjectStr);
            throw new IllegalStateException("getObject() : invalid object");
        }

        final ClassLoader classLoader = JsonableContainer.class.getClassLoader();
        if (classLoader == null) {
            sLogger.error("getObject() : classLoader is null.");
            throw new Error("classLoader is null");
        }

        final Class<?> classFromName;
        try {
            // Loads and initializes the stored class through the loader of this class.
            classFromName = Class.forName(mClassName, true, classLoader);
        } catch (ClassNotFoundException e) {
            sLogger.error("getObject() : ClassNotFoundException.", e);
            throw e;
        }

        // The stored class must be clazz or a subtype. Otherwise the unchecked cast below would
        // only fail later, at the caller.
        if (!clazz.isAssignableFrom(classFromName)) {
            sLogger.error("{} must extends/implements {}", classFromName.getName(), clazz.getName());
            throw new IllegalArgumentException(classFromName.getName() + " must extends/implements " +
                    clazz.getName());
        }

        try {
            return (T) sGson.fromJson(mObjectStr, classFromName);
        } catch (JsonSyntaxException e) {
            sLogger.error("getObject() : JsonSyntaxException.", e);
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String toString() {
        return "JsonableContainer{" +
                "mClassName='" + mClassName + '\'' +
                ", mObjectStr='" + mObjectStr + '\'' +
                '}';
    }

}
