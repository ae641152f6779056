package com.draratro.csx.sagent.core.common.recipe_manager;

import com.draratro.csx.sagent.recipe.common.api.RecipeNopOption;

/**
 * A client control command sent to the recipes.
 */
public final class ControlRequest {

    private final RecipeNopOption mControlCommand;

    public ControlRequest(final RecipeNopOption controlCommand) {
        mControlCommand = controlCommand;
    }

    public RecipeNopOption getControlCommand() {
        return mControlCommand;
    }
}
