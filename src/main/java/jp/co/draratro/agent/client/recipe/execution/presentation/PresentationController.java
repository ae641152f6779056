/*
 * Lets a presentation task start a presentation with a context, and stop it.
 */
package jp.co.draratro.agent.client.recipe.execution.presentation;

public interface PresentationController {
    void startPresentation(PresentationContext presentationContext);

    void stopPresentation();
}
