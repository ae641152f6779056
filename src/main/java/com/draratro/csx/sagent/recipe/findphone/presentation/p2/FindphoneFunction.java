/*
 * Lists the RecipeFunction values FIND_PHONE and HELP for the p2 findphone presentation.
 */
package com.draratro.csx.sagent.recipe.findphone.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

public enum FindphoneFunction implements RecipeFunction {

    /**
     * Find phone.
     */
    FIND_PHONE,
    /**
     * Help.
     */
    HELP;
}
