package com.velnenor.eg.xea20.pfservice.xea20device;

/**
 * HeadGesture observe service I/F
 */
public interface Xea20DeviceHeadGestureObserveService {

    /**
     * Interface for operation type for head gestures
     */
    enum OperationType {

        // User confirmation is required.
        USER_CONFIRM(KEY_RESPONSE_TO_ASSISTANT),

        // Get ready to use as head gesture event callback on ringing.
        RING_CONFIRM(KEY_INCOMING_CALL),

        // User input is required.
        VOICE_INTERACTION(KEY_CANCEL_READ_OUT),

        // Play music.
        MEDIA_CONTROL(KEY_PLAY_AUDIO),

        // User confirmation is required.
        ANYTIME_TALK(KEY_RESPONSE_TO_ANYTIME_TALK),

        // Switch to training mode of head gesture.
        TRAINING(KEY_TRAINING);

        /**
         * Wire string for this operation, taken from one of the KEY_* constants below. fromValue
         * matches against it exactly.
         */
        private final String mValue;

        /**
         * Each constant refers to a KEY_* field of the enclosing interface. Those fields are
         * implicitly static final, so they are available when the enum initialises.
         */
        OperationType(String value) {
            mValue = value;
        }

        /**
         * Reverse lookup from a wire string to an OperationType, for example "IncomingCall" gives
         * RING_CONFIRM. The match is case-sensitive. An unknown value throws
         * IllegalArgumentException, and so does a null value, because equals(null) is false for
         * every constant.
         */
        public static OperationType fromValue(String value) {
            for (OperationType type : OperationType.values()) {
                if (type.getValue().equals(value)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Invalid value for OperationType:" + value);
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * Interface for all gesture type
     */
    enum GestureType {

        // Head gestures.
        NOD, SWING,

        // This is function of Half Wear Off event of Both Left and Right.
        LEFT, RIGHT
    }

    /**
     * Interface for head gesture event listener
     */
    interface OnGestureEventListener {
        /**
         * Head gesture occurred
         *
         * @param gesture gesture type
         * @param operationType operation type
         */
        void onGestured(GestureType gesture, OperationType operationType);
    }

    /**
     * Interface for request handling from the service side
     */
    interface RequestHandler {

        /**
         * Delegate request sending enable head gesture message to Xea20
         *
         * @param operationType operation type
         */
        void enableHeadGesture(OperationType operationType);

        /**
         * Delegate request sending disable head gesture message to Xea20
         *
         * @param operationType operation type
         */
        void disableHeadGesture(OperationType operationType);
    }

    /**
     * Wire strings for OperationType. Each must stay unique, since fromValue returns the first
     * match.
     */
    String KEY_RESPONSE_TO_ASSISTANT = "ResponseToAssistant";
    String KEY_CANCEL_READ_OUT = "CancelReadOut";
    String KEY_INCOMING_CALL = "IncomingCall";
    String KEY_PLAY_AUDIO = "PlayAudio";
    String KEY_RESPONSE_TO_ANYTIME_TALK = "ResponseToAnytimeTalk";
    String KEY_TRAINING = "Training";

    /**
     * Set Request handler
     * @param requestHandler requestHandler
     */
    void setRequestHandler(RequestHandler requestHandler);

    /**
     * Send enable head gesture message to Xea20
     * @param type   operation type
     */
    void enableHeadGesture(OperationType type);

    /**
     * Send disable head gesture message to Xea20
     * @param type operation type
     */
    void disableHeadGesture(OperationType type);

    /**
     * Register listener for head gesture event
     * @param listener listener
     */
    void registerListener(OnGestureEventListener listener);

    /**
     * Unregister listener for head gesture event
     * @param listener listener
     */
    void unregisterListener(OnGestureEventListener listener);

    /**
     * Notify that head gesture occurred
     * @param gesture gesture type
     * @param operationType operation type
     */
    void sendGestureDetected(GestureType gesture, OperationType operationType);
}
