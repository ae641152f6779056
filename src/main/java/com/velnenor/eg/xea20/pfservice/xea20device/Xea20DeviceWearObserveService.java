package com.velnenor.eg.xea20.pfservice.xea20device;

/**
 * Wear observe service I/F
 */
public interface Xea20DeviceWearObserveService {

    /**
     * Interface for listening to wear state change
     */
    interface OnWearStateChangeEventListener {

        /**
         * Called when Wear status changes in left headphone.
         *
         * @param isWearing true: The user is wearing the left headphone.
         */
        void onLeftStateChanged(boolean isWearing);

        /**
         * Called when Wear status changes in right headphone.
         *
         * @param isWearing true: The user is wearing the right headphone.
         */
        void onRightStateChanged(boolean isWearing);
    }

    /**
     * Interface for wearing state notification
     */
    interface WearingStateProvider {

        /**
         * Notify the wearing state change event.
         * (no needs to call notifyWearingStateEvent)
         *
         * @param left is Left headphone wearing
         * @param right is Right headphone wearing
         */
        void notify(boolean left, boolean right);
    }

    /**
     * Interface for request handling from the service side
     */
    interface RequestHandler {

        /**
         * Get current wearing state
         *
         * @return wearing state
         */
        boolean isWearing();

        /**
         * send request to get set Wearing State
         */
        void getWearingState();
    }

    /**
     * Set request handler
     *
     * @param requestHandler requestHandler
     */
    void setRequestHandler(RequestHandler requestHandler);

    /**
     * Get current wearing state
     *
     * @return true if Xea20 is worn 
     */
    boolean isWearing();

    /**
     * Request to get set Wearing State
     */
    void requestGetWearingState();

    /**
     * Register listener for worn event
     *
     * @param listener listener
     */
    void registerListener(OnWearStateChangeEventListener listener);

    /**
     * Unregister listener for worn event
     *
     * @param listener listener
     */
    void unregisterListener(OnWearStateChangeEventListener listener);

    /**
     * Set WearingStateProvider
     *
     * @param provider WearingStateProvider.
     */
    void setProvider(WearingStateProvider provider);

    /**
     * Send left now wearing notification.
     *
     * @param isWearing should be sent once found Xea20 is connected via BT.
     */
    void sendLeftWearStateChangeEvent(boolean isWearing);

    /**
     * Send right now wearing notification.
     *
     * @param isWearing should be sent once found Xea20 is connected via BT.
     */
    void sendRightWearStateChangeEvent(boolean isWearing);
    
    /**
     * Notify the wearing and not-wearing state.
     *
     * @param left  true if user put Xea20's left unit on left ear
     * @param right true if user put Xea20's right unit on right ear
     */
    void notifyWearingStateEvent(boolean left, boolean right);
}
