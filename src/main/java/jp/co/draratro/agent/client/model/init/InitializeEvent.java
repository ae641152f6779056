/*
 * Carries one initialization phase, STARTED, COMPLETED or FAILED, as a model event posted by
 * InitModel.
 */
package jp.co.draratro.agent.client.model.init;

import jp.co.draratro.agent.client.model.event.ModelEventObject;

public class InitializeEvent implements ModelEventObject {
    public enum InitializeEventType {
        STARTED, COMPLETED, FAILED;
    }

    private InitializeEventType mEventType;

    public InitializeEvent(InitializeEventType eventType) {
        this.mEventType = eventType;
    }

    public InitializeEventType getEventType() {
        return mEventType;
    }
}
