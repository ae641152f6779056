package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request;

import com.google.common.base.j;

/**
 * Abstract class for Dialog request.
 */
public abstract class InteractionRequest {
    /**
     * Prints only the class name; subclasses that hold data override this.
     */
    @Override
    public String toString() {
        return j.w(this.getClass()).toString();
    }
}
