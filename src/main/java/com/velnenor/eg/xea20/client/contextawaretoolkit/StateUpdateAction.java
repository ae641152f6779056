package com.velnenor.eg.xea20.client.contextawaretoolkit;

/**
 * An interface for action to update states.
 */
public interface StateUpdateAction {
    /**
     * Update states.
     *
     * @param stateStore A state storage.
     */
    void update(StateStore stateStore);
}
