/*
 * Abstract presentation that supplies help data as a list of RecipeHelpItemList entries, which
 * subclasses provide.
 */
package com.draratro.csx.sagent.recipe.common.presentation.p2;

import com.draratro.csx.sagent.recipe.common.api.RecipeHelpItemList;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

import java.util.List;

public abstract class HelpPresentation extends BasePresentation {
  public abstract List<RecipeHelpItemList> getData();
}
