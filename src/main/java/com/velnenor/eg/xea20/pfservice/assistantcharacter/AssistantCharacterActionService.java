package com.velnenor.eg.xea20.pfservice.assistantcharacter;

import com.velnenor.search.property.Action;

import java.util.Map;

/**
 * Carries out rule actions on the asset side; setData supplies the key-value data those actions
 * may read.
 */
public interface AssistantCharacterActionService {
    /**
     * Set a map of keys to values.
     * @param data the map of keys to values.
     */
    void setData(Map<String, String> data);

    /**
     * Perform an action (on the asset side).
     * @param action the action to perform.
     */
    void doAction(Action action) throws InterruptedException;
}
