/*
 * Pairs a recipe id with a type string as a RecipeKeyable key. Both are required to be non-null at
 * construction, and the fields are final, so the pair never changes.
 */
package com.draratro.csx.sagent.recipe.common.api.impl;

import static com.google.common.base.Preconditions.checkNotNull;

import com.draratro.csx.sagent.recipe.common.api.RecipeKeyable;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

public class ComponentKeyImpl implements RecipeKeyable {

    private final ComponentConfigItemId itemId;
    private final String mType;

    public ComponentKeyImpl(final ComponentConfigItemId itemId, String key) {
        this.itemId = checkNotNull(itemId);
        mType = checkNotNull(key);
    }

    @Override
    public ComponentConfigItemId getRecipeId() {
        return itemId;
    }

    @Override
    public String getType() {
        return mType;
    }

}
