/*
 * Each call builds a new PresentationTaskImpl around the given request, with its own running state
 * and context.
 */
package jp.co.draratro.agent.client.recipe.execution.presentation;

import jp.co.draratro.agent.client.recipe.execution.presentation.impl.PresentationTaskImpl;

/**
 * The PresentationTaskFactory class create PresentationTask objects.
 */
public final class PresentationTaskFactory {

    public static PresentationTask create(PresentationRequest2 request) {
        return new PresentationTaskImpl(request);
    }
}
