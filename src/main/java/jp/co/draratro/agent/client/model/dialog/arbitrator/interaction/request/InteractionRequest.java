/*
 * Base type for the requests an interaction carries; toString prints only the runtime class name.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request;

import com.google.common.base.MoreObjects;

/**
 * Abstract class for Dialog request.
 */
public abstract class InteractionRequest {
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this.getClass()).toString();
    }
}
