package com.draratro.csx.sagent.core.common.recipe_manager;

/**
 * A UiDoc sent to the recipes, as its class name and serialized text.
 */
public final class UiDocRequest extends InteractionRequest {

    private final String mClassName;

    private final String mObject;

    public UiDocRequest(final String className, final String object, final String interactionId,
            final String sentenceUniqueId) {
        super(interactionId, sentenceUniqueId);
        mClassName = className;
        mObject = object;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getObject() {
        return mObject;
    }
}
