package com.draratro.csx.sagent.recipe.communication.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * <p>A class holding the setting of Communication Recipe.
 * 
 */
public class CommunicationRecipeSettings implements Transportable {

    /**
     * Protected so it is created only through a subclass or from within this package.
     */
    protected CommunicationRecipeSettings() {

    }

}
