/*
 * Extension helper bound to one context. It fixes that context's output object and text resolver
 * at construction and holds a component config item that setComponentConfigItem or copyTo can
 * supply.
 */
package com.draratro.csx.sagent.recipe.core.dialog.impl;

import com.draratro.csx.sagent.recipe.core.dialog.DialogExtension;
import com.draratro.csx.sagent.recipe.core.dialog.DialogTextResolver;
import com.draratro.csx.sagent.recipe.core.dialog.internal.DialogOutputObject;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link DialogExtension}.
 *
 */
public class DialogExtensionImpl implements DialogExtension {

    private final Logger mLogger = LoggerFactory.getLogger(DialogExtensionImpl.class);

    private final DialogContextBase context;

    private final DialogTextResolver textResolver;

    private final DialogOutputObject mOutput;

    private ComponentConfigItem mComponentConfigItem;

    /**
     * Reads the context's current container output and its text resolver. The text resolver is
     * built on the context if it is not there yet.
     */
    DialogExtensionImpl(DialogContextBase context) {
        mOutput = context.getContainer().getOutput();
        textResolver = context.getTextResolver();
        this.context = context;
    }

    /**
     * Used by copyTo so that a copied context keeps the source's config item.
     */
    DialogExtensionImpl(DialogContextBase context, ComponentConfigItem ci) {
        this(context);
        this.mComponentConfigItem = ci;
    }

    ComponentConfigItem getComponentConfigItem() {
        return mComponentConfigItem;
    }

    void setComponentConfigItem(ComponentConfigItem componentConfigItem) {
        this.mComponentConfigItem = componentConfigItem;
    }
}
