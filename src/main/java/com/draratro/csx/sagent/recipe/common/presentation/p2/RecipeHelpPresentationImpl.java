/*
 * Recipe help presentation whose HelpItem list reference is fixed at construction and returned as
 * is, so callers share the caller-supplied list.
 */
package com.draratro.csx.sagent.recipe.common.presentation.p2;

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
