/*
 * Client-side recipe service that runs recipe processing locally. execute hands the context to a
 * ClientRecipeProcessor and returns what it produces; extra resources and service info are not
 * offered and throw instead.
 */
package com.draratro.csx.sagent.client.recipe.service;

import com.draratro.csx.sagent.client.recipe.processor.ClientRecipeProcessor;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;
import com.draratro.csx.sagent.recipe.service.ExtraResourceRequest;
import com.draratro.csx.sagent.recipe.service.ExtraResourceResponse;
import com.draratro.csx.sagent.recipe.service.RecipeService;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfo;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfoRequest;

import java.util.List;

public class ClientRecipeService implements RecipeService {

    /**
     * One processor per service instance, reused by every execute call on it.
     */
    private ClientRecipeProcessor mRecipeProcessor = new ClientRecipeProcessor();

    @Override
    public RecipeProcessorContext execute(RecipeProcessorContext context) {

        return mRecipeProcessor.process(context);
    }

    @Override
    public List<ExtraResourceResponse> getExtraResource(
            List<ExtraResourceRequest> extraResourceRequestList) {
        // Throws on every call, with a message naming the method.
        throw new UnsupportedOperationException("getExtraResource");
    }

    @Override
    public RecipeServiceInfo getRecipeServiceInfo(RecipeServiceInfoRequest request) {
        throw new UnsupportedOperationException("getRecipeServiceInfo");
    }

}
