package com.velnenor.hostapp.xea20.useraction;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This controller handles the current state and interprets user actions as state
 * action transitions on the current state.
 */
public class UserActionController {
    /**
     * Define the name of this feature.
     */
    public static final String FEATURE_NAME = "hostapp_feature_user_action";

    /**
     * This is the list of possible user actions.
     */
    public enum UserAction {
        RIGHT_SINGLE_TAP,
        TUTORIAL_VOICE_TRIGGER,
        RIGHT_LONG_PRESS,
        LEFT_LONG_PRESS,
        WELCOME_MESSAGE,
        WELCOME_MESSAGE_FORCE_READ,
        NEXT_CALENDAR_EVENT,
        SEND_SMS_TO_CONTACT,
        CALL_TO_CONTACT,
        /**
         * Reply to message action.
         */
        REPLY_TO_MESSAGE,

        GESTURE_NOD,
        GESTURE_SWING,
        GESTURE_LEFT,
        GESTURE_RIGHT,
        STOP_ALERT,
        RIGHT_WEARING,
        RIGHT_UN_WEARING,
        LEFT_WEARING,
        LEFT_UN_WEARING,
        ANYTIME_TALK_START_TALK,
        ANYTIME_TALK_STOP_TALK,
        PLAY_PAUSE_MUSIC_TRIGGER,
        TUTORIAL_PLAY_PAUSE_MUSIC_TRIGGER,
        SLIDE_VOLUME_CONTROL,
        TUTORIAL_SLIDE_VOLUME_CONTROL,
    }

    /**
     * A listener interface for user action events.
     */
    public interface UserActionListener {
        /**
         * Callback indicating a user action.
         *
         * @param action The user action
         */
        void onUserAction(UserAction action);
    }

    /**
     * A listener interface for State Change Request
     */
    public interface StateChangeRequestListener {
        /**
         * Callback requesting a user confirmation.
         *
         * @param confirmed the current confirmation flag
         */
        void onUserConfirmationRequest(boolean confirmed);

        /**
         * Callback requesting a tutorial state change.
         *
         * @param on the current tutorial completion confirmation flag
         */
        void onTutorialStateRequest(boolean on);
    }

    /**
     * A listener interface for wearing state events.
     */
    public interface WearingStateListener {
        /**
         * Callback indicating a wearing state change.
         *
         * @param wearing the current wearing state.
         */
        void onWearingStateChanged(final boolean wearing);
    }

    /**
     * Abstract class for each state, each state provides a different functionality when receiving
     * user actions.
     */
    public static abstract class State {
        /**
         * Reference to handle the user action controller state access.
         */
        private WeakReference<UserActionController> mUserActionController;

        /**
         * Constructor, auto assign the reference.
         *
         * @param userActionController the reference to the {@link UserActionController}
         */
        public State(UserActionController userActionController) {
            // Held weakly so a state does not keep its controller alive; once the controller is
            // collected, the helpers below do nothing.
            mUserActionController = new WeakReference<>(userActionController);
        }

        /**
         * Checks if the device is being currently worn.
         *
         * @return true if the device is being worn, false otherwise
         */
        protected boolean isWearing() {
            // Reports false when the controller is gone, so a stale state never acts as if the
            // device were worn.
            UserActionController userActionController = mUserActionController.get();
            return userActionController != null && userActionController.isWearing();
        }

        /**
         * Notify user action if listeners are registered.
         *
         * @param userAction the user action performed
         */
        protected void notifyUserAction(UserAction userAction) {
            UserActionController userActionController = mUserActionController.get();
            // Actions raised after the controller has been collected are dropped without notice.
            if (userActionController != null) {
                userActionController.notifyUserActionEvent(userAction);
            }
        }

        /**
         * (onwearing callback): the device has been worn.
         */
        public void onWearing() {
            // Does nothing by default
        }

        /**
         * (onUn-Wearing callback): the device has been un-worn.
         */
        public void onUnWearing() {
            // Does nothing by default
        }

        /**
         * (onwearing callback): the device has been worn on the right.
         */
        public void onRightWearing() {
            // Right-side wearing maps onto the generic callback because the controller counts only
            // the right side as wearing; left-side events never reach onWearing.
            onWearing();
        }

        /**
         * (onUn-Wearing callback): the device has been un-worn on the right.
         */
        public void onRightUnWearing() {
            // Same right-only rule for un-wearing: onLeftUnWearing does not call onUnWearing.
            onUnWearing();
        }

        /**
         * (onwearing callback): the device has been worn on the left.
         */
        public void onLeftWearing() {
            // Does nothing by default
        }

        /**
         * (onUn-Wearing callback): the device has been un-worn on the left.
         */
        public void onLeftUnWearing() {
            // Does nothing by default
        }

        /**
         * (onShortPressed callback): the right key has been short-pressed
         */
        public void onRightKeyShortPress() {
            // Does nothing by default
        }

        /**
         * (onLongPressed callback): the right key has been long-pressed
         */
        public void onRightKeyLongPress() {
            // Does nothing by default
        }

        /**
         * (onVeryLongPressed callback): the voice key has been very long-pressed
         */
        public void onVoiceKeyVeryLongPress() {
            // Does nothing by default
        }

        /**
         * (onDoublePressed callback): the right key has been double-pressed
         */
        public void onRightKeyDoublePress() {
            // Does nothing by default
        }

        /**
         * (onTriplePressed callback): the right key has been triple-pressed
         */
        public void onRightKeyTriplePress() {
            // Does nothing by default
        }

        /**
         * (onSwipeUp callback): the right side has been swiped up.
         */
        public void onRightSwipeUp() {
            // Does nothing by default
        }

        /**
         * (onSwipeDown callback): the right side has been swiped down.
         */
        public void onRightSwipeDown() {
            // Does nothing by default
        }

        /**
         * (onSwipeUp callback): the left side has been swiped up.
         */
        public void onLeftSwipeUp() {
            // Does nothing by default
        }

        /**
         * (onSwipeDown callback): the left side has been swiped down.
         */
        public void onLeftSwipeDown() {
            // Does nothing by default
        }

        /**
         * (onShortPressed callback): the left key has been short-pressed.
         */
        public void onLeftKeyShortPress() {
            // Does nothing by default
        }

        /**
         * (onLongPressed callback): the left key has been long-pressed.
         */
        public void onLeftKeyLongPress() {
            // Does nothing by default
        }

        /**
         * (onLongPressReleased callback): the left key has been long-press-released.
         */
        public void onLeftKeyLongRelease() {
            // Does nothing by default
        }

        /**
         * (onDoublePressed callback): the left key has been double-pressed.
         */
        public void onLeftKeyDoublePress() {
            // Does nothing by default
        }

        /**
         * (onTriplePressed callback): the left key has been triple-pressed.
         */
        public void onLeftKeyTriplePress() {
            // Does nothing by default
        }

        /**
         * (onLongPressReleased callback): the right key has been long-press-released.
         */
        public void onRightKeyLongRelease() {
            // Does nothing by default
        }

        /**
         * (setup action function): setup the current state.
         */
        public void setup() {
            // Does nothing by default
        }

        /**
         * (dispose action function): clean up the current state.
         */
        public void dispose() {
            // Does nothing by default
        }
    }

    /**
     * Default Off state, this is where no user action can be interpreted.
     */
    public static class OffState extends State {

        /**
         * Creates the off state.
         *
         * @param userActionController the reference to the {@link UserActionController}
         */
        public OffState(UserActionController userActionController) {
            // Adds no overrides, so every user action and wearing event is ignored in this state.
            super(userActionController);
        }
    }

    /**
     * Never null after construction; setState replaces it through the dispose and setup pair.
     */
    private State mState;

    /**
     * Both wearing flags start false, so nothing counts as worn until a setter reports it.
     */
    private boolean mIsLeftWearing;

    private boolean mIsRightWearing;

    /**
     * Copy-on-write lists let a listener register or unregister from inside a callback without a
     * ConcurrentModificationException; a running loop keeps iterating the old snapshot.
     */
    private List<UserActionListener> mUserActionListeners = new CopyOnWriteArrayList<>();

    private List<StateChangeRequestListener> mStateChangeRequestListeners = new CopyOnWriteArrayList<>();

    private List<WearingStateListener> mRightWearingStateListeners = new CopyOnWriteArrayList<>();

    private List<WearingStateListener> mLeftWearingStateListeners = new CopyOnWriteArrayList<>();

    /**
     * Default constructor.
     */
    public UserActionController() {
        // Starting in OffState keeps mState non-null, so setState can dispose it and getState
        // never returns null.
        mState = new OffState(this);
    }

    /**
     * Returns the current user action controller state.
     *
     * @return the current state object
     */
    public State getState() {
        return mState;
    }

    /**
     * Checks if the device is being worn on the left.
     *
     * @return true if the device is being worn, false otherwise
     */
    public boolean isLeftWearing() {
        return mIsLeftWearing;
    }

    /**
     * Checks if the device is being worn on the right.
     *
     * @return true if the device is being worn, false otherwise
     */
    public boolean isRightWearing() {
        return mIsRightWearing;
    }

    /**
     * Checks if the device is being worn.
     *
     * @return true if the device is being worn, false otherwise
     */
    public boolean isWearing() {
        // Only the right side is considered
        return mIsRightWearing;
    }

    /**
     * Informs registered left wearing state listeners that the wearing state has changed.
     *
     * @param wearing true if the device is being worn, false otherwise
     */
    public void notifyLeftWearingStateChanged(final boolean wearing) {
        // An exception thrown by one listener propagates out, and the remaining listeners are not
        // called.
        for (WearingStateListener wearingListener : mLeftWearingStateListeners) {
            wearingListener.onWearingStateChanged(wearing);
        }
    }

    /**
     * Informs registered right wearing state listeners that the wearing state has changed.
     *
     * @param wearing true if the device is being worn, false otherwise
     */
    public void notifyRightWearingStateChanged(final boolean wearing) {
        for (WearingStateListener wearingListener : mRightWearingStateListeners) {
            wearingListener.onWearingStateChanged(wearing);
        }
    }

    /**
     * Informs registered state change request listeners of a tutorial state request.
     *
     * @param on the tutorial state flag
     */
    public void notifyTutorialStateRequest(boolean on) {
        for (StateChangeRequestListener changedListener : mStateChangeRequestListeners) {
            changedListener.onTutorialStateRequest(on);
        }
    }

    /**
     * Notifies the registered listeners that a user action has been performed.
     *
     * @param userAction The user action that happened.
     */
    public void notifyUserActionEvent(UserAction userAction) {
        // Listeners are called synchronously on the caller's thread, in registration order.
        for (UserActionListener userActionListener : mUserActionListeners) {
            userActionListener.onUserAction(userAction);
        }
    }

    /**
     * Informs registered state change request listeners of a user confirmation request.
     *
     * @param confirmed whether the state change has been confirmed or not.
     */
    public void notifyUserConfirmationRequest(boolean confirmed) {
        for (StateChangeRequestListener changedListener : mStateChangeRequestListeners) {
            changedListener.onUserConfirmationRequest(confirmed);
        }
    }

    public void registerLeftWearingStateListener(
            WearingStateListener leftWearingStateListener) {
        // Duplicates are found with equals, so a listener registered twice is notified only once.
        if (!mLeftWearingStateListeners.contains(leftWearingStateListener)) {
            mLeftWearingStateListeners.add(leftWearingStateListener);
        }
    }

    public void registerRightWearingStateListener(
            WearingStateListener rightWearingStateListener) {
        if (!mRightWearingStateListeners.contains(rightWearingStateListener)) {
            mRightWearingStateListeners.add(rightWearingStateListener);
        }
    }

    public void registerStateChangeRequestListener(StateChangeRequestListener stateChangeRequestListener) {
        if (!mStateChangeRequestListeners.contains(stateChangeRequestListener)) {
            mStateChangeRequestListeners.add(stateChangeRequestListener);
        }
    }

    public void registerUserActionListener(UserActionListener userActionListener) {
        if (!mUserActionListeners.contains(userActionListener)) {
            mUserActionListeners.add(userActionListener);
        }
    }

    /**
     * Sets the left wearing state and notifies a wearing state change.
     *
     * @param leftWearing true if the device is being worn, false otherwise
     */
    public void setLeftWearing(boolean leftWearing) {
        // Notifies only on a real change; setting the same value again produces no callback.
        if (mIsLeftWearing != leftWearing) {
            mIsLeftWearing = leftWearing;
            notifyLeftWearingStateChanged(leftWearing);
        }
    }

    /**
     * Sets the right wearing state and notifies a wearing state change.
     *
     * @param rightWearing true if the device is being worn, false otherwise
     */
    public void setRightWearing(boolean rightWearing) {
        // Same change check for the right side; this flag is also what isWearing and
        // State.isWearing report.
        if (mIsRightWearing != rightWearing) {
            mIsRightWearing = rightWearing;
            notifyRightWearingStateChanged(rightWearing);
        }
    }

    /**
     * Updates the current user action controller state.
     *
     * @param state the new user action controller state
     */
    public void setState(State state) {
        // The old state is disposed before the new one is set up, and mState is assigned first so
        // getState returns the new state during setup. Passing the current state again disposes it
        // and then sets it up again.
        if (mState != null) {
            mState.dispose();
        }
        mState = state;
        // The new state must not be null; setup is called on it unconditionally.
        mState.setup();
    }

    public void unregisterLeftWearingStateListener(
            WearingStateListener leftWearingStateListener) {
        if (mLeftWearingStateListeners.contains(leftWearingStateListener)) {
            // Removing a listener that was never registered changes nothing.
            mLeftWearingStateListeners.remove(leftWearingStateListener);
        }
    }

    public void unregisterRightWearingStateListener(
            WearingStateListener rightWearingStateListener) {
        if (mRightWearingStateListeners.contains(rightWearingStateListener)) {
            mRightWearingStateListeners.remove(rightWearingStateListener);
        }
    }

    public void unregisterStateChangeRequestListener(StateChangeRequestListener stateChangeRequestListener) {
        if (mStateChangeRequestListeners.contains(stateChangeRequestListener)) {
            mStateChangeRequestListeners.remove(stateChangeRequestListener);
        }
    }

    public void unregisterUserActionListener(UserActionListener userActionListener) {
        if (mUserActionListeners.contains(userActionListener)) {
            mUserActionListeners.remove(userActionListener);
        }
    }
}
