/*
 * Runs a step-by-step wearing tutorial in which each private state class owns one
 * WearingTutorialType index and, on Next, shows the fragment for the following index. The current
 * state is derived from the fragment back-stack depth by mBackStackChangedListener, so moving
 * forward and pressing Back both resynchronise mState and the step indicator through setState. A
 * connection listener registered in onCreate can end the tutorial early or return to
 * WelcomeActivity. Ending always goes through finishWearingTutorial, which marks progress
 * completed and opens VoiceAssistantSetupActivity.
 */
package com.velnenor.hostapp.xea20.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.WearingTutorialFragment;
import com.velnenor.hostapp.xea20.connection.ConnectionController;
import com.velnenor.hostapp.xea20.useraction.UserActionController;

/**
 * The WearingTutorialActivity show tutorial for wearing Xea20 and basic Key assign for Xea20.
 */
public class WearingTutorialActivity extends TutorialBaseActivity {

    /**
     * A Class object serves as the log tag for HostAppLog.
     */
    private static final Class<WearingTutorialActivity> LOG_TAG = WearingTutorialActivity.class;
    private ConnectionController mConnectionController;
    private UserActionController mUserActionController;
    /**
     * Current step. It is set in onCreate and afterwards only through setState, so the step
     * indicator stays in line with it.
     */
    private WearingTutorialState mState;

    /**
     * Maps the back-stack entry count to a step by using count minus one as a WearingTutorialType
     * index. For example, after the right-ear step and one Next there are 2 entries, which selects
     * case 1, WearLeftEarState. A count of 0 (minus one gives -1) or more than 7 finishes the
     * activity. The mapping holds only while each shown step adds exactly one back-stack entry.
     */
    private final FragmentManager.OnBackStackChangedListener mBackStackChangedListener =
            new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    int size = getFragmentManager().getBackStackEntryCount();
                    HostAppLog.d(LOG_TAG, "onBackStackChanged, size: %d", size);
                    switch (size - 1) {
                        case 0:
                            setState(new WearRightEarState());
                            break;
                        case 1:
                            setState(new WearLeftEarState());
                            break;
                        case 2:
                            setState(new WornProperlyState());
                            break;
                        case 3:
                            setState(new PlayPauseMusicOperationState());
                            break;
                        case 4:
                            setState(new VoiceCommandOperationState());
                            break;
                        case 5:
                            setState(new SlideOperationState());
                            break;
                        case 6:
                            setState(new TutorialDoneState());
                            break;
                        default:
                            finish();
                    }
                }
            };

    private final ConnectionController.ConnectionStateChangeListener mConnectionStateChangeListener =
            new ConnectionController.ConnectionStateChangeListener() {
                @Override
                public void onConnectionStateChange(ConnectionController.ConnectionState previous,
                        ConnectionController.ConnectionState current) {
                    HostAppLog.d(LOG_TAG, "Bt connection state changed to " + current);
                    // A full disconnect restarts the flow from the welcome screen, at any step.
                    if (current == ConnectionController.ConnectionState.DISCONNECTED) {
                        backToStartPage();
                    } else if (current == ConnectionController.ConnectionState.INCOMPLETE_CONNECTION) {
                        // An incomplete connection ends the tutorial only once the user is at
                        // WORN_PROPERLY or any later step (index 2 to 6). On the two ear steps it
                        // is ignored.
                        if (mState.getIndex() == WearingTutorialType.WORN_PROPERLY.mIndex
                                || mState.getIndex() == WearingTutorialType.PLAY_PAUSE_MUSIC_OPERATION_STATE.mIndex
                                || mState.getIndex() == WearingTutorialType.VOICE_COMMAND_OPERATION_STATE.mIndex
                                || mState.getIndex() == WearingTutorialType.SLIDE_OPERATION_STATE.mIndex
                                || mState.getIndex() == WearingTutorialType.TUTORIAL_DONE_STATE.mIndex) {
                            finishWearingTutorial();
                        }
                    }
                }
            };

    private void backToStartPage() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        // CLEAR_TOP removes the activities above an existing WelcomeActivity in the task,
        // including this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void finishWearingTutorial() {
        HostAppLog.d(LOG_TAG, "Finish wearing tutorial");
        // Progress is marked completed before leaving. WelcomeActivity finishes itself when the
        // tutorial progress preference changes.
        setTutorialProgressCompleted();
        startActivity(new Intent(this, VoiceAssistantSetupActivity.class));
        // The continue flag is set before finish(), so it is already in place when this activity's
        // onPause runs.
        SetupState.getInstance(this).setShouldContinueSetup(true);
        finish();
    }

    @Override
    protected int getStepSize() {
        // The indicator has one position per WearingTutorialType, which gives 7 positions.
        return WearingTutorialType.values().length;
    }

    private boolean isConnectedDevice() {
        return mConnectionController != null
                && mConnectionController.getConnectionState() == ConnectionController.ConnectionState.CONNECTED;
    }

    private boolean isWornMasterDevice() {
        // Treats the right side as the master. A missing controller counts as not worn.
        return mUserActionController != null && mUserActionController.isRightWearing();
    }

    @Override
    public void onBackButtonClick(View view) {
        onBackPressed();
    }

    @Override
    public void onDoneButtonClick(View view) {
        // Do nothing.
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed(), which pops the back stack. The listener then picks the
        // previous step, or finishes the activity when the stack empties.
        SetupState.getInstance(this).setShouldContinueSetup(true);
    }

    @Override
    public void onNextButtonClick(View view) {
        // On the left ear step, end the tutorial early unless the right side is worn and connected.
        if (mState.getIndex() == WearingTutorialType.WEAR_LEFT_EAR.mIndex
                && (!isWornMasterDevice() || !isConnectedDevice())) {
            finishWearingTutorial();
            return;
        }

        mState.performNext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserActionController = (UserActionController) Feature.get("hostapp_feature_user_action", this);
        mConnectionController = (ConnectionController) Feature.get("hostapp_feature_connection", this);
        // Registered before any state exists and removed only in onDestroy, so disconnects are
        // also noticed while the activity is paused.
        mConnectionController.registerConnectionChangedListener(mConnectionStateChangeListener);
        // Set explicitly because the back-stack listener is attached only in onResume.
        setState(new WearRightEarState());
        replaceWearingTutorialFragment(mState.getIndex());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mConnectionController.unregisterConnectionChangedListener(mConnectionStateChangeListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // startSetup and finishSetup, and the tutorial-state notifications true and false, are
        // paired across onResume and onPause.
        SetupState.getInstance(this).finishSetup();
        mUserActionController.notifyTutorialStateRequest(false);
        // While paused, back-stack changes do not update mState.
        getFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SetupState.getInstance(this).startSetup();
        mUserActionController.notifyTutorialStateRequest(true);
        getFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);
    }

    @Override
    public void onSkipButtonClick(View view) {
        mState.performSkip();
    }

    private void replaceWearingTutorialFragment(int typeIndex) {
        HostAppLog.d(LOG_TAG, "replaceWearingTutorialFragment, typeIndex:" + typeIndex);
        Bundle bundle = new Bundle();
        // The fragment reads the step index from "key_type_index". It uses the same indices as
        // WearingTutorialType.
        bundle.putInt("key_type_index", typeIndex);
        WearingTutorialFragment fragment = new WearingTutorialFragment();
        fragment.setArguments(bundle);
        // Passing true is expected to add a back-stack entry, which the back-stack listener
        // depends on.
        replaceFragment(true, R.id.fullscreen_content, fragment);
    }

    private void setState(WearingTutorialState state) {
        mState = state;
        setStepIndicatorPosition(state.getIndex());
    }

    /**
     * Base for all steps. It binds a StepperState to this activity and to a single
     * WearingTutorialType.
     */
    private abstract class WearingTutorialState extends StepperState {

        private final WearingTutorialType mType;

        private WearingTutorialState(WearingTutorialType type) {
            super(WearingTutorialActivity.this);
            mType = type;
        }

        private int getIndex() {
            return mType.mIndex;
        }

    }

    /**
     * Indices run from 0 to 6 with no gaps. They must match the back-stack switch cases and the
     * fragment argument.
     */
    private enum WearingTutorialType {
        WEAR_RIGHT_EAR(0),
        WEAR_LEFT_EAR(1),
        WORN_PROPERLY(2),
        PLAY_PAUSE_MUSIC_OPERATION_STATE(3),
        VOICE_COMMAND_OPERATION_STATE(4),
        SLIDE_OPERATION_STATE(5),
        TUTORIAL_DONE_STATE(6);

        private final int mIndex;

        WearingTutorialType(int index) {
            mIndex = index;
        }
    }

    private class WearRightEarState extends WearingTutorialState {
        private WearRightEarState() {
            super(WearingTutorialType.WEAR_RIGHT_EAR);
        }
        @Override
        public void performNext() {
            super.performNext();
            replaceWearingTutorialFragment(WearingTutorialType.WEAR_LEFT_EAR.mIndex);
        }
    }

    private class WearLeftEarState extends WearingTutorialState {
        private WearLeftEarState() {
            super(WearingTutorialType.WEAR_LEFT_EAR);
        }
        @Override
        public void performNext() {
            super.performNext();
            replaceWearingTutorialFragment(WearingTutorialType.WORN_PROPERLY.mIndex);
        }
    }

    private class WornProperlyState extends WearingTutorialState {
        private WornProperlyState() {
            super(WearingTutorialType.WORN_PROPERLY);
        }
        @Override
        public void performNext() {
            super.performNext();
            replaceWearingTutorialFragment(WearingTutorialType.PLAY_PAUSE_MUSIC_OPERATION_STATE.mIndex);
        }

        @Override
        public void performSkip() {
            // Skip moves to the same play/pause step as Next, passing over nothing further. Only
            // this step overrides performSkip here.
            super.performSkip();
            replaceWearingTutorialFragment(WearingTutorialType.PLAY_PAUSE_MUSIC_OPERATION_STATE.mIndex);
        }
    }

    private class PlayPauseMusicOperationState extends WearingTutorialState {
        private PlayPauseMusicOperationState() {
            super(WearingTutorialType.PLAY_PAUSE_MUSIC_OPERATION_STATE);
        }
        @Override
        public void performNext() {
            super.performNext();
            replaceWearingTutorialFragment(WearingTutorialType.VOICE_COMMAND_OPERATION_STATE.mIndex);
        }
    }

    private class VoiceCommandOperationState extends WearingTutorialState {
        private VoiceCommandOperationState() {
            super(WearingTutorialType.VOICE_COMMAND_OPERATION_STATE);
        }
        @Override
        public void performNext() {
            super.performNext();
            replaceWearingTutorialFragment(WearingTutorialType.SLIDE_OPERATION_STATE.mIndex);
        }
    }

    private class SlideOperationState extends WearingTutorialState {
        private SlideOperationState() {
            super(WearingTutorialType.SLIDE_OPERATION_STATE);
        }
        @Override
        public void performNext() {
            super.performNext();
            replaceWearingTutorialFragment(WearingTutorialType.TUTORIAL_DONE_STATE.mIndex);
        }
    }

    private class TutorialDoneState extends WearingTutorialState {
        private TutorialDoneState() {
            super(WearingTutorialType.TUTORIAL_DONE_STATE);
        }
        @Override
        public void performNext() {
            super.performNext();
            // The last step has no following fragment, so Next ends the tutorial.
            finishWearingTutorial();
        }
    }

}
