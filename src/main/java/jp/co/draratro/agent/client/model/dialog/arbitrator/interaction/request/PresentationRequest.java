package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request;

/**
 * Carries no data; the type alone selects the presentation.
 */
public class PresentationRequest extends InteractionRequest {
    // At present, there is no data to keep in Request.
}
