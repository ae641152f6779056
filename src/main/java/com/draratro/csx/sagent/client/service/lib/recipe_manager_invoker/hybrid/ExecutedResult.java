/*
 * Holds the outcome of one recipe-service run: the returned context or the runtime exception the
 * run threw, and which provider produced it.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.processor.RecipeProcessorContext;

class ExecutedResult {

    private final RecipeProcessorContext resultContext;

    private final RuntimeException error;

    private final ExecutionProvider provider;

    public ExecutedResult(RecipeProcessorContext aContext, RuntimeException aError, ExecutionProvider aProvider) {
        // At least one of context and error must be non-null, and a null provider is rejected.
        Preconditions.checkArgument(aContext != null || aError != null);
        resultContext = aContext;
        error = aError;
        provider = Preconditions.checkNotNull(aProvider);
    }

    public RecipeProcessorContext getResultContext() {
        return resultContext;
    }

    public RuntimeException getError() {
        return error;
    }

    public ExecutionProvider getProvider() {
        return provider;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ExecutedResult.class).add("mResultContext", resultContext).add("mError", error).add("mProvider", provider).toString();
    }
}
