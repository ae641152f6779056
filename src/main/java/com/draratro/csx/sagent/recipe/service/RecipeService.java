/*
 * Declares the recipe engine's operations. One runs a processor context. One resolves a batch of
 * resource requests into a list of responses. One builds a service-info object for an info
 * request.
 */
package com.draratro.csx.sagent.recipe.service;

import com.draratro.csx.sagent.fw.messaging.service.SAgentService;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;

import java.util.List;

/**
 * レシピ実行エンジンのサービスインタフェースです。
 *
 */
public interface RecipeService extends SAgentService {
    public RecipeProcessorContext execute(RecipeProcessorContext context);

    public List<ExtraResourceResponse> getExtraResource(List<ExtraResourceRequest> requestList);

    public RecipeServiceInfo getRecipeServiceInfo(RecipeServiceInfoRequest request);
}
