package com.velnenor.eg.xea20.pfservice.xea20device;

/**
 * Key observe service I/F
 */
public interface Xea20DeviceKeyObserveService {

    /**
     * Interface for listening to key tap event from Xea20 control unit
     */
    interface OnKeyEventListener {
        /**
         * Called when tap pattern event happen on key.
         *
         * @param tap " single", " double2", " double3", " double4", " triple2",
         *            " triple3", " triple4"  pattern (space will be added as prefix)
         */
        void onTapped (String tap);
    }

    /**
     * Register listener for key event
     * @param listener listener
     */
    void registerListener(OnKeyEventListener listener);

    /**
     * Unregister listener for key event
     * @param listener listener
     */
    void unregisterListener(OnKeyEventListener listener);

    /**
     * Send key event to all the listener
     * @param tap tap type
     */
    void sendKeyEvent(String tap);
}
