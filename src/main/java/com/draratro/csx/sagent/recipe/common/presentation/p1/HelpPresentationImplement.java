/*
 * Stores the help list passed to setData and returns that same reference from getData; until
 * setData is called, getData returns null.
 */
package com.draratro.csx.sagent.recipe.common.presentation.p1;

import com.draratro.csx.sagent.recipe.common.api.RecipeHelpItemList;

import java.util.List;

public final class HelpPresentationImplement extends HelpPresentation {

    private List<RecipeHelpItemList> mData;

    @Override
    public List<RecipeHelpItemList> getData() {
        return mData;
    }

    public void setData(List<RecipeHelpItemList> data) {
        this.mData = data;
    }
}
