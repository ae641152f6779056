/*
 * Reads the filter entries of an event map: FILTER_RECIPE holds a recipe code and
 * FILTER_RECIPE_VERSION a recipe full name. Event calls these methods to test a recipe against
 * those entries.
 */
package com.draratro.csx.sagent.recipe.common.api.event;

import static com.google.common.base.Preconditions.checkNotNull;

import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

import java.util.Map;

/**
 * Event のフィルタキーに対するユーティリティ.<br>
 */
public final class RecipeFilters {

    private static final String recipeFilterKey = EventKeys.filterKey("RECIPE");

    static final String recipeVersionFilterKey = EventKeys.filterKey("RECIPE_VERSION");

    static boolean matchesRecipeVersion(final Map<String, String> events, final ComponentConfigItem item) {
        checkNotNull(events);
        checkNotNull(item);

        // With no filter entry the lookup gives null, and equals on a non-null full name returns
        // false. An event without this filter therefore matches no item.
        final String recipeIdStr = events.get(recipeVersionFilterKey);
        return item.getFullName().equals(recipeIdStr);
    }

    static boolean matchesRecipe(final Map<String, String> events, final ComponentConfigItemId recipeId) {
        checkNotNull(events);
        checkNotNull(recipeId);

        final String recipeIdStr = events.get(recipeFilterKey);
        // Same rule here: the recipe code must equal the FILTER_RECIPE value exactly.
        return recipeId.getCode().equals(recipeIdStr);
    }

    static boolean containsRecipeFilter(final Map<String, String> events) {
        checkNotNull(events);
        return events.containsKey(recipeFilterKey);
    }

    static boolean containsRecipeVersionFilter(final Map<String, String> events) {
        checkNotNull(events);
        return events.containsKey(recipeVersionFilterKey);
    }
}
