/*
 * Creates client recipe services on request: getService checks that the requested class is
 * RecipeService by comparing class names, then returns a new ClientRecipeService on each call.
 */
package com.draratro.csx.sagent.client.recipe.service;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.fw.messaging.service.SAgentService;
import com.draratro.csx.sagent.fw.messaging.service.SAgentServiceFactory;
import com.draratro.csx.sagent.recipe.service.RecipeService;

public class ClientRecipeServiceFactory implements SAgentServiceFactory {

    @SuppressWarnings("unchecked")
    @Override
    public <S extends SAgentService> S getService(Class<S> serviceClass) {
        Preconditions.checkNotNull(serviceClass);
        // Any other class, including subtypes of RecipeService, fails with
        // IllegalArgumentException; a null class has already failed above with
        // NullPointerException.
        Preconditions.checkArgument(RecipeService.class.getName().equals(serviceClass.getName()));
        return (S) new ClientRecipeService();
    }

}
