/*
 * Abstract presentation that exposes recipe help as a list of HelpItem objects, which subclasses
 * supply through getHelpItem.
 */
package com.draratro.csx.sagent.recipe.common.presentation.p2;

import com.draratro.csx.sagent.recipe.common.api.HelpItem;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

import java.util.List;

public abstract class RecipeHelpPresentation extends BasePresentation {
  public abstract List<HelpItem> getHelpItem();
}
