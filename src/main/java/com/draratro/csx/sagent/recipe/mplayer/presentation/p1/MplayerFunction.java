/*
 * Declares the recipe's function constants, MPLAYER and MPLAYER_HELP, as RecipeFunction values.
 */
package com.draratro.csx.sagent.recipe.mplayer.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * Mplayer functions.
 */
public enum MplayerFunction implements RecipeFunction {
    MPLAYER,
    MPLAYER_HELP,
}
