/*
 * Declares a single RecipeFunction constant, MPLAYER, for this presentation package.
 */
package com.draratro.csx.sagent.recipe.mplayer.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * Mplayer functions.
 */
public enum MplayerFunction implements RecipeFunction {
    MPLAYER,
}
