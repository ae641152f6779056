/*
 * Stores any non-null object as Gson JSON along with its runtime class name. getObject loads that
 * class and parses the JSON back into it. The caller gets a plain Object and must cast it. A
 * missing class name or class throws rather than returning null.
 */
package com.draratro.csx.sagent.recipe.container;

import com.google.gson.Gson;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds an arbitrary object as Gson JSON together with its class name.
 */
public final class ReverseInvokerContainer implements SAgentSerializable, Cloneable {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReverseInvokerContainer.class);

    private String mObject;
    private String mClassName;

    @Override
    public ReverseInvokerContainer clone() {
        try {
            return (ReverseInvokerContainer) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public Object getObject() {
        Object rtn = null;
        if (null == mClassName) {
            LOGGER.error("className is null");
            throw new IllegalArgumentException("className is null");
        } else {
            Gson gson = new Gson();
            ClassLoader cl = ReverseInvokerContainer.class.getClassLoader();
            if (cl == null) {
                throw new RuntimeException();
            }
            Class<?> cls = null;
            try {
                // ClassLoader.loadClass does not initialize the class, unlike the Class.forName
                // calls in the other containers.
                cls = cl.loadClass(mClassName);
            } catch (ClassNotFoundException e) {
                LOGGER.error("ReverseInvoker class not found", e);
                throw new RuntimeException(e);
            }
            // Gson fills a new instance of the named class from the JSON. Fields the JSON lacks
            // keep their Gson defaults.
            rtn = gson.fromJson(mObject, cls);
        }
        return rtn;
    }

    public void setObject(Object data) {
        if (null != data) {
            mClassName = data.getClass().getName();
            mObject = (new Gson()).toJson(data);
        } else {
            LOGGER.error("object is null");
            throw new IllegalArgumentException("object is null");
        }
    }

    @Override
    public String toString() {
        // Only the JSON is printed here. The class name is left out.
        return new StringBuilder().append("{").append(",object:").append(mObject).append("}").toString();
    }
}
