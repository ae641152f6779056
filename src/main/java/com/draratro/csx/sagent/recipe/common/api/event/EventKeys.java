/*
 * Builds the string keys used in event maps by adding prefixes and, for recipe keys, the recipe
 * code. Every method rejects null arguments with NullPointerException.
 */
package com.draratro.csx.sagent.recipe.common.api.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

/**
 * Utility to manage keys on Events.<br>
 */
public final class EventKeys {
    /**
     * For a recipe code ABC and key START this returns ABC_START, and additionalEventKey below
     * returns ADDITIONAL_ABC_START.
     */
    public static String eventKey(final ComponentConfigItemId recipeId, final String eventKey) {
        checkNotNull(recipeId);
        checkNotNull(eventKey);
        return recipeId.getCode() + "_" + eventKey;
    }

    public static String additionalEventKey(final ComponentConfigItemId recipeId, final String eventKey) {
        checkNotNull(recipeId);
        checkNotNull(eventKey);
        return "ADDITIONAL_" + recipeId.getCode() + "_" + eventKey;
    }

    static String plainKey(final String key) {
        checkNotNull(key);
        return key;
    }

    static String additionalKey(final String key) {
        checkNotNull(key);
        return "ADDITIONAL_" + key;
    }

    static String filterKey(final String key) {
        checkNotNull(key);
        return "FILTER_" + key;
    }
}
