package com.velnenor.eg.xea20.pfservice.anytimetalk;

import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceConnectObserveService;

/**
 * Bridge for talk features: requests go to a RequestHandler set from the device side, and state
 * changes come back through PfsStateListener.
 */
public interface AnytimeTalkService {
    /**
     * NONE is kept apart from TALK_STOPPED so that "no state reported yet" can be told from
     * "stopped".
     */
    enum PfsTalkState {
        NONE,
        TALK_STOPPED,
        TALK_STARTED;
    }

    /**
     * NONE is kept apart from OFF_LINE so that "no state reported yet" can be told from "offline".
     */
    enum PfsOnlineState {
        NONE,
        OFF_LINE,
        ON_LINE;
    }

    /**
     * Earbud gestures, each tied to the full event name used for key events; startTalk receives
     * the key that set it off.
     */
    enum Key {
        // Right Audio Device
        RIGHT_SINGLE_TAP("System.Xea20DeviceModule.Key.RightSingleTap"),
        RIGHT_DOUBLE_TAP("System.Xea20DeviceModule.Key.RightDoubleTap"),
        RIGHT_TRIPLE_TAP("System.Xea20DeviceModule.Key.RightTripleTap"),
        RIGHT_LONG_PRESS("System.Xea20DeviceModule.Key.RightLongPress"),
        RIGHT_RELEASE("System.Xea20DeviceModule.Key.RightRelease"),
        // Left Audio Device
        LEFT_SINGLE_TAP("System.Xea20DeviceModule.Key.LeftSingleTap"),
        LEFT_DOUBLE_TAP("System.Xea20DeviceModule.Key.LeftDoubleTap"),
        LEFT_TRIPLE_TAP("System.Xea20DeviceModule.Key.LeftTripleTap"),
        LEFT_LONG_PRESS("System.Xea20DeviceModule.Key.LeftLongPress"),
        LEFT_RELEASE("System.Xea20DeviceModule.Key.LeftRelease");

        /**
         * The full event name, matched exactly and with case counted by fromFullName.
         */
        private final String mFullName;

        private Key(String fullName) {
            mFullName = fullName;
        }

        public String getFullName() {
            return mFullName;
        }

        /**
         * Returns null for a null name or a name no key has; callers must check for null before
         * using the result.
         */
        public static Key fromFullName(String fullName) {
            if (fullName == null) {
                return null;
            }
            Key[] keys = values();
            for (Key key : keys) {
                if (fullName.equals(key.mFullName)) {
                    return key;
                }
            }
            return null;
        }
    }

    public interface PfsStateListener {

        /**
         * Called from when Pfs notifies PfsTalk state.
         *
         * @param state PfsTalkState.
         */
        void onMyTalkStateChanged(PfsTalkState state);

        /**
         * Called from when Pfs notifies online state.
         *
         * @param state PfsOnlineState.
         *
         */
        void onMyOnlineStateChanged(PfsOnlineState state);

        /**
         * Called from when Pfs notifies PfsTalk start event.
         *
         * @param result true if PfsTalk is started to send, false otherwise.
         */
        void onMyTalkStart(boolean result);
    }

    /**
     * Implemented on the device side and set through setRequestHandler; the service methods of the
     * same names forward to it.
     */
    public interface RequestHandler {
        /**
         * Register the PfsTalk state listener.
         */

        void registerStateListener(PfsStateListener listener);
        /**
         * Un register from RequestHandler.
         */

        void unregisterStateListener(AnytimeTalkService.PfsStateListener listener);
        /**
         * Start PfsTalk Send.
         */

        void startTalk(Key key);
        /**
         * Stop PfsTalk Send.
         */

        void stopTalk();
        /**
         * Mute for the KnockSound and TalkSound.
         * @param isNgSound : true -> NG sound, false -> otherwise sound
         */

        void mute(boolean isNgSound);

        /**
         * Muting for the TalkSound.
         */
        void muteOnlineSound();

        /**
         * Unmuting for the TalkSound.
         */
        void unmuteOnlineSound();

        /**
         * Start PfsTalk receive.
         */

        void unmute();

        /**
         * Gets online user list at this moment.
         */
        void requestOnlineUserReadout();
    }

    // Set AnytimeTalkService.RequestHandler to the xea20Device side.
    void setRequestHandler(AnytimeTalkService.RequestHandler anytimeTalkRequestHandler);

    /**
     * Register the notified PfsTalk state from Pfs.
     */
    void registerStateListener(PfsStateListener listener);

    /**
     * Un register from RequestHandler.
     */
    void unregisterStateListener(PfsStateListener listener);

    /**
     * Start PfsTalk send.
     */
    void startTalk(Key key);

    /**
     * Stop PfsTalk send.
     */
    void stopTalk();

    /**
     * Mute of the TalkSound .
     */
    void mute(boolean isNgSound);

    /**
     * Muting for the TalkSound.
     */
    void muteOnlineSound();

    /**
     * Unmuting for the TalkSound.
     */
    void unmuteOnlineSound();

    /**
     * Start PfsTalk receive.
     */
    void unmute();

    /**
     * Gets online user list.
     */
    void requestOnlineUserReadout();

    /**
     * Get current talk state.
     */
    PfsTalkState getMyTalkState();

    /**
     * Lets the service respond to the device connecting or disconnecting.
     */
    void deviceConnectionStateChanged(Xea20DeviceConnectObserveService.ConnectionState connectionState);

}
