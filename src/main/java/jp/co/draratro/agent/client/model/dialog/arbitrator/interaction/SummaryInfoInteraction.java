/*
 * Interaction subtype with no state or behaviour of its own; its constructor passes the params and
 * request through to Interaction unchanged.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction;

import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.InteractionRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.param.InteractionParams;

public class SummaryInfoInteraction extends Interaction {

    public SummaryInfoInteraction(InteractionParams interactionParams, InteractionRequest interactionRequest) {
        super(interactionParams, interactionRequest);
    }

}
