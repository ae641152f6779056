/*
 * A first-in, first-out queue of successful results, capped at ten. findProvider scans from oldest
 * to newest and returns the provider of the first result whose context has the given id, or null
 * if none does.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid;

import com.google.common.base.Preconditions;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Keeps the latest executed results to find which provider handled a recipe context.
 */
class ResultHistory {

    private final Queue<ExecutedResult> results = new ConcurrentLinkedQueue<ExecutedResult>();

    public synchronized ExecutionProvider findProvider(UUID recipeContextId) {
        Preconditions.checkNotNull(recipeContextId);

        ExecutionProvider provider = null;
        for (ExecutedResult result : results) {
            if (recipeContextId.equals(result.getResultContext().getRecipeContextId())) {
                provider = result.getProvider();
                break;
            }
        }

        return provider;
    }

    /**
     * A context is required because findProvider reads its id.
     */
    public synchronized void addResult(ExecutedResult result) {
        Preconditions.checkNotNull(result.getResultContext());
        results.add(result);
        // Example: adding an eleventh result makes the size 11, so the oldest is polled and ten
        // remain.
        if (results.size() > 10) {
            results.poll();
        }
    }
}
