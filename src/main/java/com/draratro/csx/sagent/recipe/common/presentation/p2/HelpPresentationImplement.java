/*
 * Help presentation backed by a settable list: getData returns exactly the reference passed to
 * setData, or null if setData was never called.
 */
package com.draratro.csx.sagent.recipe.common.presentation.p2;

import com.draratro.csx.sagent.recipe.common.api.RecipeHelpItemList;

import java.util.List;

public final class HelpPresentationImplement extends HelpPresentation {

  private List<RecipeHelpItemList> mData;

  @Override
  public List<RecipeHelpItemList> getData() {
    return mData;
  }

  public void setData(List<RecipeHelpItemList> data) {
    mData = data;
  }
}
