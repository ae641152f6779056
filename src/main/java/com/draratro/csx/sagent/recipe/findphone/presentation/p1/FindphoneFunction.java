/*
 * Lists the RecipeFunction values FIND_PHONE and HELP for the p1 findphone presentation.
 */
package com.draratro.csx.sagent.recipe.findphone.presentation.p1;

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
