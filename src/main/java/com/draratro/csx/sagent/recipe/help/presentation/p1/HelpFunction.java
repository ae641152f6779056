/*
 * Declares the two RecipeFunction values, list and example, for the p1 help presentation.
 */
package com.draratro.csx.sagent.recipe.help.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

public enum HelpFunction implements RecipeFunction {
    //対応機能の一覧
    HELP_LIST,
    //対応機能の例
    HELP_EXAMPLE
}
