package com.velnenor.eg.xea20.pfservice.activityrecognition;

/**
 * Two-sided bridge for activity recognition: calls made here are forwarded to a RequestHandler set
 * from the device side, and results come back through sendActivityType and
 * sendActivityRecognitionState to registered listeners.
 */
public interface ActivityRecognitionService {

    /**
     * Implemented on the device side; setRequestHandler must be called before enable or disable
     * requests have anywhere to go.
     */
    interface RequestHandler {
        /** Enable activity recognition on Activity Recognition platform. */
        void enableActivityRecognition(String userID);

        /** Disable activity recognition on Activity Recognition platform. */
        void disableActivityRecognition();
    }

    // Listener interface for changing enableActivityRecognition/disableActivityRecognition state.
    interface OnActivityChangeEventListener {
        /**
         * Reports a move between Started, Suspended and Stopped.
         */
        void onRecognitionStateChanged(ActivityRecognitionState state);

        /**
         * Gives the newly recognised activity type together with how long it has lasted.
         */
        void onActivityChanged(String newActivityType, long durationTime);
    }

    /** Set ActivityRecognitionService.RequestHandler to the xea20Device side. */
    void setRequestHandler(ActivityRecognitionService.RequestHandler requestHandler);

    /**
     * Enable activity recognition function of Activity Recognition platform.
     * @param userID user ID for an activity recognition input parameter.
     */
    void enableActivityRecognition(String userID);

    /** Disable activity recognition function of Activity Recognition platform. */
    void disableActivityRecognition();

    /**
     * Query current duration time of recognized activity.
     * @return current duration time of recognized activity
     */
    long getCurrentActivityDurationTime();

    /**
     * Send Confirmed activity type to the PFService.
     * @param activityType the confirmed activity type.
     */
    void sendActivityType(String activityType);

    /**
     * Send changed activity recognition state to the PFService.
     * @param state new state of the activity recognition.
     */
    void sendActivityRecognitionState(ActivityRecognitionState state);

    /**
     * Register OnActivityChangeEventListener to the PFService side.
     * @param listener listener to register.
     */
    void registerListener(ActivityRecognitionService.OnActivityChangeEventListener listener);

    /**
     * Unregister OnActivityChangeEventListener from the PFService side.
     * @param listener listener to unregister.
     */
    void unregisterListener(ActivityRecognitionService.OnActivityChangeEventListener listener);
}
