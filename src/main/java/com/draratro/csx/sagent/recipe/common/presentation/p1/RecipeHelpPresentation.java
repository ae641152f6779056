/*
 * Abstract presentation exposing help as a flat list of HelpItem; RecipeHelpPresentationImpl fixes
 * the list at construction.
 */
package com.draratro.csx.sagent.recipe.common.presentation.p1;

import com.draratro.csx.sagent.recipe.common.api.HelpItem;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

import java.util.List;

public abstract class RecipeHelpPresentation extends BasePresentation {
    public abstract List<HelpItem> getHelpItem();
}
