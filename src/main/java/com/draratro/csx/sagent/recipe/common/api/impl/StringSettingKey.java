/*
 * Wraps one non-null type string as a RecipeTyped setting key. A null type throws
 * NullPointerException in the constructor, and getType returns the string unchanged.
 */
package com.draratro.csx.sagent.recipe.common.api.impl;

import static com.google.common.base.Preconditions.checkNotNull;

import com.draratro.csx.sagent.recipe.common.api.RecipeTyped;

public class StringSettingKey implements RecipeTyped {

    private final String mType;

    public StringSettingKey(String type) {
        mType = checkNotNull(type);
    }

    @Override
    public String getType() {
        return mType;
    }

}
