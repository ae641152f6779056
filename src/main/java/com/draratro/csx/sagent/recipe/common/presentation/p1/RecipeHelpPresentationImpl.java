/*
 * Keeps the HelpItem list given to the constructor in a final field and returns that same list
 * from getHelpItem, so later changes to the caller's list show through here.
 */
package com.draratro.csx.sagent.recipe.common.presentation.p1;

import com.draratro.csx.sagent.recipe.common.api.HelpItem;

import java.util.List;

public class RecipeHelpPresentationImpl extends RecipeHelpPresentation {
    private final List<HelpItem> mData;

    public RecipeHelpPresentationImpl(List<HelpItem> data) {
        mData = data;
    }

    @Override
    public List<HelpItem> getHelpItem() {
        return mData;
    }
}
