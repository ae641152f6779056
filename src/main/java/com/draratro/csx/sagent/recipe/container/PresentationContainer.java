/*
 * Stores a Presentation as Gson JSON along with its runtime class name. Plain Gson output carries
 * no type, so getPresentation loads the class by that name and parses the JSON into it. Unlike
 * HistoryItemContainer, a missing class throws rather than returning null. Calling getPresentation
 * before setPresentation throws IllegalArgumentException.
 */
package com.draratro.csx.sagent.recipe.container;

import com.google.gson.Gson;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds a Presentation as Gson JSON together with its class name.
 */
public class PresentationContainer implements SAgentSerializable, Cloneable {
    private static final Logger LOGGER = LoggerFactory.getLogger(PresentationContainer.class);

    private String mObject;
    private String mClassName;

    @Override
    public PresentationContainer clone() {
        try {
            return (PresentationContainer) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException();
        }
    }

    public String getClassName() {
        return mClassName;
    }

    public String getObject() {
        return mObject;
    }

    public Presentation getPresentation() {
        if (null == mClassName) {
            LOGGER.error("className is null");
            throw new IllegalArgumentException("className is null");
        } else {
            Gson gson = new Gson();
            // The class is resolved through HistoryItemContainer's class loader, not this class's
            // own loader.
            ClassLoader cl = HistoryItemContainer.class.getClassLoader();
            if (cl == null) {
                throw new RuntimeException();
            }
            Class<?> cls;
            try {
                cls = Class.forName(mClassName, true, cl);
            } catch (ClassNotFoundException e) {
                LOGGER.error("Presentation decoding error", e);
                throw new RuntimeException(e);
            }
            // Gson builds an instance of the named concrete class. The cast throws
            // ClassCastException if that class is not a Presentation.
            return (Presentation) gson.fromJson(mObject, cls);
        }
    }

    public void setPresentation(Presentation presentation) {
        if (null == presentation) {
            LOGGER.error("presentation is null");
            throw new IllegalArgumentException("presentation is null");
        }

        // The JSON and the class name are written together so that getPresentation can rebuild the
        // same runtime type.
        mObject = (new Gson()).toJson(presentation);
        mClassName = presentation.getClass().getName();
    }

    @Override
    public String toString() {
        return mObject;
    }
}
