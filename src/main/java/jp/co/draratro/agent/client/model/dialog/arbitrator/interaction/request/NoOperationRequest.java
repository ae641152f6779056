/*
 * Request subtype that holds no data and adds no behaviour.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request;

public class NoOperationRequest extends InteractionRequest {
}
