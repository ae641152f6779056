/*
 * Abstract presentation exposing help content as a list of RecipeHelpItemList;
 * HelpPresentationImplement backs it with a settable field.
 */
package com.draratro.csx.sagent.recipe.common.presentation.p1;

import com.draratro.csx.sagent.recipe.common.api.RecipeHelpItemList;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

import java.util.List;

public abstract class HelpPresentation extends BasePresentation {

    public abstract List<RecipeHelpItemList> getData();
}
