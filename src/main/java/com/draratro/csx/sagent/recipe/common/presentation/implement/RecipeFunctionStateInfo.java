package com.draratro.csx.sagent.recipe.common.presentation.implement;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;
import com.draratro.csx.sagent.util.common.BaseContainer;

/**
 * Used for holding information for Recipe Functions State specific to each recipe.
 *
 */
public class RecipeFunctionStateInfo extends BaseContainer<RecipeFunctionState> {

    public RecipeFunctionState getRecipeFunctionState() {
        // Returns the stored state object, which may be null if it was never set.
        return getObject();
    }

    public void setRecipeFunctionState(RecipeFunctionState recipeFunctionState) {
        setObject(recipeFunctionState);
    }
}
