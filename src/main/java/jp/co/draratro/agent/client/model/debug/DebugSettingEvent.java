package jp.co.draratro.agent.client.model.debug;

import jp.co.draratro.agent.client.model.event.ModelEventObject;

/**
 * Debug setting changed event. Indicates that the setting value of when changed.
 *
 */
public class DebugSettingEvent implements ModelEventObject {

    /**
     * Debug setting model event type.
     *
     */
    public enum DebugSettingEventType {

        /**
         * Core server URL updated.
         */
        UPDATE_CORE_SERVER_URL,

        /**
         * Core server port number updated.
         */
        UPDATE_CORE_SERVER_PORT,

        /**
         * Config URL updated.
         */
        UPDATE_CONFIG_URL,

        /**
         * Device type updated.
         */
        UPDATE_DEVICE_TYPE,

        /**
         * Dialog type updated.
         */
        UPDATE_DIALOG_TYPE,

        /**
         * Confirm type updated.
         */
        UPDATE_CONFIRM_TYPE,

        /**
         * Read type updated.
         */
        UPDATE_READ_TYPE,

        /**
         * Output log level updated.
         */
        UPDATE_OUTPUT_LOG_LEVEL,

        /**
         * Speech recognizer type updated.
         */
        UPDATE_SPEECH_RECOGNIZER_TYPE,

        /**
         * Visible debug widget flag updated.
         */
        UPDATE_VISIBLE_DEBUG_WIDGET,

        /**
         * Response pattern of unsupported updated.
         */
        UPDATE_RESPONSE_UNSUPPORTED_SETTING,

        /**
         * Response pattern of no voice updated.
         */
        UPDATE_RESPONSE_NOVOICE_DETECTED_SETTING,
    }

    /**
     * Set once in the constructor and never changed, so listeners can read the type without a lock
     * or copy.
     */
    private DebugSettingEventType mEventType;

    /**
     * Constructor.
     *
     * @param eventType Event type.
     */
    public DebugSettingEvent(DebugSettingEventType eventType) {
        // A null type is not rejected here; listeners switching on the type would then throw.
        mEventType = eventType;
    }

    /**
     * Get event type.
     *
     * @return Event type. {@link DebugSettingEventType#UPDATE_CORE_SERVER_URL},
     *         {@link DebugSettingEventType#UPDATE_CORE_SERVER_PORT} and so on.
     */
    public DebugSettingEventType getEventType() {
        // Carries no new value: listeners must read the changed setting back from the model
        // themselves.
        return mEventType;
    }
}
