/*
 * Keeps, in static fields, the common id, the default id and a code-to-id map that a caller hands
 * over through initializeIds, and answers lookups from them. Each getter checks that commonId is
 * set and throws IllegalStateException otherwise, so initializeIds must run first. The map is
 * stored by reference, so entries added to it later show up in lookups.
 */
package com.draratro.csx.sagent.recipe.common.api.component_config;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RecipeComponentConfigItemIdHolder {

    private static final Logger sLogger = LoggerFactory.getLogger(RecipeComponentConfigItemIdHolder.class);

    private static ComponentConfigItemId commonId;
    private static ComponentConfigItemId defaultId;
    private static Map<String, ComponentConfigItemId> sCodeToId;

    private RecipeComponentConfigItemIdHolder() {
    }

    public static ComponentConfigItemId getDefaultId() {
        // A non-null commonId is the only sign of initialization that the getters check.
        Preconditions.checkState(commonId != null, "must call initialize() before this");
        return defaultId;
    }

    public static ComponentConfigItemId getCommonId() {
        Preconditions.checkState(commonId != null, "must call initialize() before this");
        return commonId;
    }

    public static void initializeIds(ComponentConfigItemId commonId, ComponentConfigItemId defaultId,
            Map<String, ComponentConfigItemId> codeToId) {
        sLogger.debug("RecipeComponentConfigItemIdFw.initialize() : commonId = {}, defaultId = {}, codeToId = {}",
                commonId, defaultId, codeToId);
        // checkNotNull throws NullPointerException for a null argument and otherwise returns it,
        // so the value can be assigned in the same step.
        RecipeComponentConfigItemIdHolder.commonId = Preconditions.checkNotNull(commonId);
        RecipeComponentConfigItemIdHolder.defaultId = Preconditions.checkNotNull(defaultId);
        sCodeToId = Preconditions.checkNotNull(codeToId);
    }

    public static ComponentConfigItemId getItemIdByCode(final String code) {
        Preconditions.checkState(commonId != null, "must call initialize() before this");
        // Lookup is by exact string, so an unknown or differently cased code, for example
        // "COMMON", gives null from the map registered by RecipeComponentConfigItemId.
        return sCodeToId.get(code);
    }
}
