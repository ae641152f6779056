package com.velnenor.hdl.core.accessory;

/**
 * Starts the accessory service; the controller calls it with the action that woke it (an NFC
 * touch or an ACL link).
 */
public interface ServiceStarter {

    /**
     * Starts the accessory service with the given intent action.
     *
     * @param action the action the service is started for.
     */
    void start(String action);
}
