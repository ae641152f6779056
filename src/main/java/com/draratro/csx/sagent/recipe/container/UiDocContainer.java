/*
 * Stores a UiDoc as Gson JSON along with its class name, as a Transportable. getUiDoc loads the
 * class through this class's loader and parses the JSON into it. A missing class throws. The data
 * can come from a UiDoc via setUiDoc(UiDoc) or from raw strings via the two-argument setUiDoc.
 */
package com.draratro.csx.sagent.recipe.container;

import com.google.gson.Gson;
import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Holds a UiDoc as Gson JSON together with its class name.
 * </p>
 */
public class UiDocContainer implements Transportable , Cloneable {
    private static final Logger LOGGER = LoggerFactory.getLogger(UiDocContainer.class);

    private String mObject;
    private String mClassName;

    @Override
    public UiDocContainer clone() {
        try {
            return (UiDocContainer) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public UiDoc getUiDoc() {
        if (null == mClassName) {
            LOGGER.error("className is null");
            throw new IllegalArgumentException("className is null");
        } else {
            Gson gson = new Gson();
            ClassLoader cl = UiDocContainer.class.getClassLoader();
            if (cl == null) {
                throw new RuntimeException();
            }
            Class<?> cls = null;
            try {
                // The class must be visible to UiDocContainer's loader, and it is initialized when
                // it is loaded.
                cls = Class.forName(mClassName, true, cl);
            } catch (ClassNotFoundException e) {
                LOGGER.error("UiDoc class not found", e);
                throw new RuntimeException(e);
            }
            return (UiDoc) gson.fromJson(mObject, cls);
        }
    }

    public void setUiDoc(UiDoc uiDoc) {
        if (null != uiDoc) {
            mObject = (new Gson()).toJson(uiDoc);
            mClassName = uiDoc.getClass().getName();
        } else {
            LOGGER.error("uiDoc is null");
            throw new IllegalArgumentException("uiDoc is null");
        }
    }

    /**
     * Stores the values as given, with no null check or parsing. A bad class name or bad JSON only
     * surfaces later, when getUiDoc is called.
     */
    public void setUiDoc(String className, String object) {
        mObject = object;
        mClassName = className;
    }

    @Override
    public String toString() {
        return mObject;
    }
}
