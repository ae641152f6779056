/*
 * Names the two kinds of negative feedback that RecipeManagerFeedbackArg carries.
 */
package com.draratro.csx.sagent.core.common.recipe_manager;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 *@see RecipeManagerFeedbackArg
 *@See Transportable
 */
public enum RecipeManagerFeedbackType implements Transportable {
    
    NegativeUserUtterance,
    NegativeAgentPresentation;

}
