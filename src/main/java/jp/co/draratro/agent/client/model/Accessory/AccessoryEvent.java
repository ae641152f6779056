/*
 * Carries one AccessoryEventType through the model event channel, telling listeners which kind of
 * accessory state changed. The type is fixed when the event is built and is read back through
 * getEventType().
 */
package jp.co.draratro.agent.client.model.Accessory;

import jp.co.draratro.agent.client.model.event.ModelEventObject;

/**
 * A class for event of accessory.
 */
public class AccessoryEvent implements ModelEventObject {
    private final AccessoryEventType mEventType;

    public AccessoryEvent(AccessoryEventType eventType) {
        mEventType = eventType;
    }

    public AccessoryEventType getEventType() {
        return mEventType;
    }

    public enum AccessoryEventType {
        HEADSET_CONTROL_STATE_CHANGED,
        A2DP_CONTROL_STATE_CHANGED,
        HEADSET_DEVICE_CHANGED,
        MIC_SPEAKER_SELECTION_CHANGED,
        AVAILABLE_STATUS_CHANGED,
        AUDIO_FOCUS_CHANGE,
        HEADSET_AUDIO_DISCONNECTED_UNEXPECTEDLY,
        HEADSET_AUDIO_DISCONNECTED_BY_GOOGLE_NOW
    }
}
