/*
 * Bridges an accessory's commands to the host app's user-action state machine and to platform
 * services found through EgfwClientController. enable registers a message listener on the last
 * accessory, a state-change listener and a preference listener, then asks a connected accessory
 * for its wear status; disable removes them and forces the off state. Each user-action event goes
 * first to the controller's current State, then, once the services exist, to the key or wear
 * observe service. Right-ear wearing plus two preferences decide whether activity-recognition
 * start or stop requests are posted. updateState picks the State object from the enabled, tutorial
 * and confirmation flags.
 */
package com.velnenor.hostapp.xea20.features.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.velnenor.device.ResultCode;
import com.velnenor.device.TramModel;
import com.velnenor.eg.xea20.client.EgfwClientController;
import com.velnenor.eg.xea20.module.xea20device.Xea20DeviceModule;
import com.velnenor.eg.xea20.pfservice.activityrecognition.ActivityRecognitionService;
import com.velnenor.eg.xea20.pfservice.activityrecognition.ActivityRecognitionState;
import com.velnenor.eg.xea20.pfservice.settings.SettingsService;
import com.velnenor.eg.xea20.pfservice.smartphonedevice.SmartPhoneDeviceService;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceKeyObserveService;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceWearObserveService;
import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryMessageListener;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.SdicAccessory;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.ActivityDetectedEvent;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.ActivityRecognitionStateChangedEvent;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.GetWearStatusRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.SdicCommand;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.StartActivityRecognitionRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.StopActivityRecognitionRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.UserActionDetectedEvent;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGenericRequestCallback;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicWearStatusRequestCallback;
import com.velnenor.hdl.core.accessory.command.Command;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.connection.ConnectionController;
import com.velnenor.hostapp.xea20.settings.BaseTapSettings;
import com.velnenor.hostapp.xea20.settings.LeftLongTapSettings;
import com.velnenor.hostapp.xea20.settings.RightDoubleTapSettings;
import com.velnenor.hostapp.xea20.settings.RightLongTapSettings;
import com.velnenor.hostapp.xea20.settings.RightSingleTapSettings;
import com.velnenor.hostapp.xea20.settings.RightTripleTapSettings;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;
import com.velnenor.hostapp.xea20.settings.voice.VoiceEngine;
import com.velnenor.hostapp.xea20.settings.voice.VoiceEngineFactory;
import com.velnenor.hostapp.xea20.useraction.UserActionController;
import com.velnenor.hostapp.xea20.util.AudioUtils;
import com.velnenor.hostapp.xea20.util.DailyAssistSettingsUtil;

/**
 * Holds no accessory of its own: every request goes to whatever
 * mAccessoryController.getLastAccessory() returns at the moment of the call, so a change of last
 * accessory changes where start, stop and wear-status requests are posted.
 */
public class UserActionFeatureBridge implements AccessoryFeatureBridge {

    /**
     * Activity names sent to ActivityRecognitionService as strings via name();
     * handleActivityDetectedEvent maps each accessory activity code onto one of these, for example
     * Stay to STILL and Downstairs to STAIR_DOWN.
     */
    public enum ActivityType {
        UNKNOWN,
        STILL,
        WALK,
        RUN,
        BICYCLE,
        CAR,
        BUS,
        TRAIN,
        ELEVATOR_UP,
        ELEVATOR_DOWN,
        STAIR_UP,
        STAIR_DOWN,
        ESCALATOR_UP,
        ESCALATOR_DOWN
    }

    /**
     * Model string accepted by enableActivityRecognition and turned into TramModel.TRAM_5S.
     */
    private static final String TRAM_5S = "TRAM_5S";

    /**
     * Matched in enableActivityRecognition only to fall into the same path as an unknown string,
     * so it never starts anything.
     */
    private static final String TRAM_5 = "TRAM_5";

    /**
     * Model string turned into TramModel.TRAM_13; wear events and preference changes also use
     * TRAM_13 directly.
     */
    private static final String TRAM_13 = "TRAM_13";

    /**
     * HostAppLog takes the class itself as the tag.
     */
    private static final Class<UserActionFeatureBridge> LOG_TAG = UserActionFeatureBridge.class;

    /**
     * Registered on the last accessory in enable and removed in disable. It assumes every incoming
     * Command is an SdicCommand, since the cast throws ClassCastException for any other subtype.
     */
    private final AccessoryMessageListener<Command> mMessageListener = new AccessoryMessageListener<Command>() {
        /**
         * {@inheritDoc}
         *
         * @see com.velnenor.hdl.core.accessory.AccessoryMessageListener#onMessageReceived(com.velnenor.hdl.core.accessory.command.Command)
         */
        @Override
        public void onMessageReceived(Command command) {
            onSdicMessageReceived((SdicCommand)command);
        }

        private void onSdicMessageReceived(SdicCommand command) {
            HostAppLog.d(LOG_TAG, "onSdicMessageReceived: " + command.toString());

            // Only two top-level types are handled; the instanceof checks drop a command whose
            // declared type and actual class disagree instead of failing the cast.
            switch (command.getType()) {
                case USER_ACTION_EVENT:
                    if (command instanceof UserActionDetectedEvent) {
                        handleUserActionDetectedEvent((UserActionDetectedEvent)command);
                    }
                    break;
                case CUSTOM_COMMAND:
                    onSdicCustomCommandReceived(command);
                    break;
                default:
                    break;
            }
        }

        private void onSdicCustomCommandReceived(SdicCommand command) {
            HostAppLog.d(LOG_TAG, "onSdicCustomCommandReceived: " + command.toString());
            // Custom commands carry a second type code; only activity detection and
            // activity-recognition state changes are acted on, all others are logged and dropped.
            switch (command.getCustomCommandType()) {
                case ACTIVITY_DETECTED_EVENT:
                    if (command instanceof ActivityDetectedEvent) {
                        handleActivityDetectedEvent((ActivityDetectedEvent)command);
                    }
                    break;
                case ACTIVITY_RECOGNITION_STATE_CHANGED_EVENT:
                    if (command instanceof ActivityRecognitionStateChangedEvent) {
                        handleActivityRecognitionStateChangedEvent(
                            (ActivityRecognitionStateChangedEvent)command);
                    }
                    break;
                default:
                    break;
            }
        }

        private void handleActivityDetectedEvent(ActivityDetectedEvent activityDetectedEvent) {
            HostAppLog.d(LOG_TAG,
                "handleActivityDetectedEvent: type=" + activityDetectedEvent.type);
            // The service is assigned only in the platform onCreated callback, so activity events
            // arriving before that are logged and dropped.
            if (mActivityRecognitionService != null) {
                // Translates the accessory's activity codes into ActivityType names; a code with
                // no case falls to default and sends nothing.
                switch (activityDetectedEvent.type) {
                    case Bicycle:
                        mActivityRecognitionService.sendActivityType(
                            ActivityType.BICYCLE.name());
                        break;
                    case Bus:
                        mActivityRecognitionService.sendActivityType(
                            ActivityType.BUS.name());
                        break;
                    case Car:
                        mActivityRecognitionService.sendActivityType(
                            ActivityType.CAR.name());
                        break;
                    case Downstairs:
                        mActivityRecognitionService.sendActivityType(
                            ActivityType.STAIR_DOWN.name());
                        break;
                    case ElevDown:
                        mActivityRecognitionService.sendActivityType(
                            ActivityType.ELEVATOR_DOWN.name());
                        break;
                    case ElevUp:
                        mActivityRecognitionService.sendActivityType(
                            ActivityType.ELEVATOR_UP.name());
                        break;
                    case EscDown:
                        mActivityRecognitionService.sendActivityType(
                            ActivityType.ESCALATOR_DOWN.name());
                        break;
                    case EscUp:
                        mActivityRecognitionService.sendActivityType(
                            ActivityType.ESCALATOR_UP.name());
                        break;
                    case Run:
                        mActivityRecognitionService.sendActivityType(
                            ActivityType.RUN.name());
                        break;
                    case Train:
                        mActivityRecognitionService.sendActivityType(
                            ActivityType.TRAIN.name());
                        break;
                    case Upstairs:
                        mActivityRecognitionService.sendActivityType(
                            ActivityType.STAIR_UP.name());
                        break;
                    case Walk:
                        mActivityRecognitionService.sendActivityType(
                            ActivityType.WALK.name());
                        break;
                    case Stay:
                        mActivityRecognitionService.sendActivityType(
                            ActivityType.STILL.name());
                        break;
                    case Unknown:
                        mActivityRecognitionService.sendActivityType(
                            ActivityType.UNKNOWN.name());
                        break;
                    default:
                        break;
                }
            }
        }

        private void handleActivityRecognitionStateChangedEvent(
            ActivityRecognitionStateChangedEvent event) {
            HostAppLog.d(LOG_TAG,
                "handleActivityRecognitionStateChangedEvent: state=" + event.state);
            // Same null guard as above; the three accessory states map one to one onto
            // ActivityRecognitionState, and anything else is ignored.
            if (mActivityRecognitionService != null) {
                switch (event.state) {
                    case Started:
                        mActivityRecognitionService.sendActivityRecognitionState(
                            ActivityRecognitionState.Started);
                        break;
                    case Suspended:
                        mActivityRecognitionService.sendActivityRecognitionState(
                            ActivityRecognitionState.Suspended);
                        break;
                    case Stopped:
                        mActivityRecognitionService.sendActivityRecognitionState(
                            ActivityRecognitionState.Stopped);
                        break;
                    default:
                        break;
                }
            }
        }

        // Runs two passes over the same event: the first updates wear flags and calls the
        // controller's current State, the second forwards to the platform services. Because
        // updateState installs different State objects, the same tap can yield different user
        // actions, for example a left single tap gives PLAY_PAUSE_MUSIC_TRIGGER in IdleState but
        // TUTORIAL_PLAY_PAUSE_MUSIC_TRIGGER in TutorialState.
        private void handleUserActionDetectedEvent(UserActionDetectedEvent event) {
            HostAppLog.d(LOG_TAG, "handleUserActionDetectedEvent: type=" + event.type);
            switch (event.type) {
                case RightSingleTap:
                    mUserActionController.getState().onRightKeyShortPress();
                    break;
                case RightDoubleTap:
                    mUserActionController.getState().onRightKeyDoublePress();
                    break;
                case RightTripleTap:
                    mUserActionController.getState().onRightKeyTriplePress();
                    break;
                case RightLongTap:
                    mUserActionController.getState().onRightKeyLongPress();
                    break;
                case RightRelease:
                    // Long-press releases reach the State as onRightKeyLongRelease; neither
                    // IdleState nor TutorialState overrides it, so the base State handling
                    // applies.
                    mUserActionController.getState().onRightKeyLongRelease();
                    break;
                case RightWear:
                    // The flag is set before the State callback, so any check the State makes
                    // against the controller's wear flags already sees the new value.
                    mUserActionController.setRightWearing(true);
                    mUserActionController.getState().onRightWearing();
                    break;
                case RightRemove:
                    mUserActionController.setRightWearing(false);
                    mUserActionController.getState().onRightUnWearing();
                    break;
                case LeftSingleTap:
                    mUserActionController.getState().onLeftKeyShortPress();
                    break;
                case LeftDoubleTap:
                    mUserActionController.getState().onLeftKeyDoublePress();
                    break;
                case LeftTripleTap:
                    mUserActionController.getState().onLeftKeyTriplePress();
                    break;
                case LeftLongTap:
                    mUserActionController.getState().onLeftKeyLongPress();
                    break;
                case LeftRelease:
                    mUserActionController.getState().onLeftKeyLongRelease();
                    break;
                case LeftWear:
                    mUserActionController.setLeftWearing(true);
                    mUserActionController.getState().onLeftWearing();
                    break;
                case LeftRemove:
                    mUserActionController.setLeftWearing(false);
                    mUserActionController.getState().onLeftUnWearing();
                    break;
                // NFMI link changes are not gestures: they go to the connection feature and have
                // no case in the forwarding pass below.
                case NfmiConnected:
                    setNfmiConnected(true);
                    break;
                case NfmiDisconnected:
                    setNfmiConnected(false);
                    break;
                // Swipes reach only the State; the forwarding pass has no swipe cases.
                case RightSwipeUp:
                    mUserActionController.getState().onRightSwipeUp();
                    break;
                case RightSwipeDown:
                    mUserActionController.getState().onRightSwipeDown();
                    break;
                case LeftSwipeUp:
                    mUserActionController.getState().onLeftSwipeUp();
                    break;
                case LeftSwipeDown:
                    mUserActionController.getState().onLeftSwipeDown();
                    break;
                default:
                    break;
            }
            // Both observe services are required even for cases that use only one, so until
            // onCreated has set both, no key or wear event reaches the platform and no
            // activity-recognition request comes from wear events.
            if (mXea20DeviceKeyObserveService != null && mXea20DeviceWearObserveService != null) {
                switch (event.type) {
                    case RightSingleTap:
                        mXea20DeviceKeyObserveService.sendKeyEvent(
                                Xea20DeviceModule.EventKey.RIGHT_SINGLE_TAP.getFullPath());
                        break;
                    case RightDoubleTap:
                        mXea20DeviceKeyObserveService.sendKeyEvent(
                                Xea20DeviceModule.EventKey.RIGHT_DOUBLE_TAP.getFullPath());
                        break;
                    case RightTripleTap:
                        mXea20DeviceKeyObserveService.sendKeyEvent(
                                Xea20DeviceModule.EventKey.RIGHT_TRIPLE_TAP.getFullPath());
                        break;
                    case RightLongTap:
                        mXea20DeviceKeyObserveService.sendKeyEvent(
                                Xea20DeviceModule.EventKey.RIGHT_LONG_PRESS.getFullPath());
                        break;
                    case RightRelease:
                        mXea20DeviceKeyObserveService.sendKeyEvent(
                                Xea20DeviceModule.EventKey.RIGHT_RELEASE.getFullPath());
                        break;
                    // Only right-ear wear changes drive activity recognition: wearing re-evaluates
                    // the preferences with TRAM_13 and removal always asks for a stop. Left-ear
                    // changes only notify the wear service.
                    case RightWear:
                        mXea20DeviceWearObserveService.sendRightWearStateChangeEvent(true);
                        updateActivityRecognitionRequestIfNeeded(TramModel.TRAM_13);
                        break;
                    case RightRemove:
                        mXea20DeviceWearObserveService.sendRightWearStateChangeEvent(false);
                        stopActivityRecognitionRequestIfNeeded();
                        break;
                    case LeftSingleTap:
                        mXea20DeviceKeyObserveService.sendKeyEvent(
                                Xea20DeviceModule.EventKey.LEFT_SINGLE_TAP.getFullPath());
                        break;
                    case LeftDoubleTap:
                        mXea20DeviceKeyObserveService.sendKeyEvent(
                                Xea20DeviceModule.EventKey.LEFT_DOUBLE_TAP.getFullPath());
                        break;
                    case LeftTripleTap:
                        mXea20DeviceKeyObserveService.sendKeyEvent(
                                Xea20DeviceModule.EventKey.LEFT_TRIPLE_TAP.getFullPath());
                        break;
                    case LeftLongTap:
                        mXea20DeviceKeyObserveService.sendKeyEvent(
                                Xea20DeviceModule.EventKey.LEFT_LONG_PRESS.getFullPath());
                        break;
                    case LeftRelease:
                        mXea20DeviceKeyObserveService.sendKeyEvent(
                                Xea20DeviceModule.EventKey.LEFT_RELEASE.getFullPath());
                        break;
                    case LeftWear:
                        mXea20DeviceWearObserveService.sendLeftWearStateChangeEvent(true);
                        break;
                    case LeftRemove:
                        mXea20DeviceWearObserveService.sendLeftWearStateChangeEvent(false);
                        break;
                    default:
                        break;
                }
            }
        }

        // Looks up the connection feature by key on each call; the cast assumes that key resolves
        // to a ConnectionController.
        private void setNfmiConnected(boolean connected) {
            ((ConnectionController) Feature.get("hostapp_feature_connection", mContext))
                .updateNfmiConnected(connected);
        }

        // Posts to the main looper so the toast is created on the UI thread whichever thread
        // delivers the message.
        private void showToast(final String msg) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * Receives the reply to the GetWearStatusRequest posted from enable. A non-success result
     * returns at once and leaves the controller's wear flags and State untouched.
     */
    private final SdicWearStatusRequestCallback mSdicWearStatusRequestCallback
        = new SdicWearStatusRequestCallback() {

        @Override
        public void onGetWearStatus(ResultCode result, boolean left, boolean right) {
            HostAppLog.d(LOG_TAG,
                "onGetWearStatus: result=" + result + " isLeftWearing="
                    + left + " isRightWearing=" + right);

            if (result != ResultCode.Success) {
                return;
            }

            // Flags are stored before the State callbacks below so those callbacks see the
            // reported values.
            mUserActionController.setRightWearing(right);
            mUserActionController.setLeftWearing(left);

            // Right-ear status drives the general onWearing and onUnWearing callbacks and the
            // activity-recognition request; for example right=true with the fit-volume preference
            // on posts a TRAM_13 start request. The left ear only gets its own callbacks.
            if (right) {
                mUserActionController.getState().onWearing();
                updateActivityRecognitionRequestIfNeeded(TramModel.TRAM_13);
            } else {
                mUserActionController.getState().onUnWearing();
                stopActivityRecognitionRequestIfNeeded();
            }

            if (left) {
                mUserActionController.getState().onLeftWearing();
            } else {
                mUserActionController.getState().onLeftUnWearing();
            }

            // Null until the platform has been created; in that case the status is kept only in
            // the controller.
            if (mXea20DeviceWearObserveService != null) {
                mXea20DeviceWearObserveService.notifyWearingStateEvent(left, right);
            }
        }
    };

    /**
     * Set in onCreated and null before that, which both activity handlers check before use.
     */
    private ActivityRecognitionService mActivityRecognitionService;

    /**
     * Called by the platform service; a start request is honoured only while the right ear is
     * worn.
     */
    private final ActivityRecognitionService.RequestHandler mActivityRecognitionRequestHandler
        = new ActivityRecognitionService.RequestHandler() {
        @Override
        public void enableActivityRecognition(String tramString) {
            if (!mUserActionController.isRightWearing()) {
                return;
            }
            TramModel tramModel = null;
            // tramString must not be null, as a switch on a null String throws
            // NullPointerException. Example: "TRAM_5S" gives TramModel.TRAM_5S and goes on, while
            // "TRAM_5" or any unknown string leaves tramModel null and returns.
            switch (tramString) {
                case TRAM_13:
                    tramModel = TramModel.TRAM_13;
                    break;
                case TRAM_5S:
                    tramModel = TramModel.TRAM_5S;
                    break;
                case TRAM_5:
                default:
            }
            if (tramModel == null) {
                return;
            }
            // Still subject to the SdicAccessory check and the two preferences before anything is
            // posted.
            startActivityRecognitionRequestIfNeeded(tramModel);
        }

        @Override
        public void disableActivityRecognition() {
            // Stops regardless of wearing state or preferences, as long as the last accessory is
            // an SdicAccessory.
            stopActivityRecognitionRequestIfNeeded();
        }
    };

    private Xea20DeviceKeyObserveService mXea20DeviceKeyObserveService;

    private Xea20DeviceWearObserveService mXea20DeviceWearObserveService;

    /**
     * Answers wear queries from the platform using the controller's flags.
     */
    private final Xea20DeviceWearObserveService.RequestHandler
        mXea20DeviceWearObserveRequestHandler
        = new Xea20DeviceWearObserveService.RequestHandler() {
        @Override
        public boolean isWearing() {
            return mUserActionController.isWearing();
        }

        @Override
        public void getWearingState() {
            // A disconnected accessory is reported as worn on neither side, so flags left over
            // from before the disconnect are not passed on.
            if (mAccessoryController.getLastAccessory().isConnected()) {
                mXea20DeviceWearObserveService.notifyWearingStateEvent(
                    mUserActionController.isLeftWearing(),
                    mUserActionController.isRightWearing());
            } else {
                mXea20DeviceWearObserveService.notifyWearingStateEvent(false, false);
            }
        }
    };

    /**
     * Launches the app stored in a gesture's tap settings when the platform asks for that
     * gesture's other voice engine.
     */
    private SmartPhoneDeviceService.OtherVoiceEngineRequestHandler
        mOtherVoiceEngineRequestHandler
        = new SmartPhoneDeviceService.OtherVoiceEngineRequestHandler() {
        /**
         * {@inheritDoc}
         *
         * @see SmartPhoneDeviceService.OtherVoiceEngineRequestHandler#startOtherVoiceEngine(SettingsService.Key)
         */
        @Override
        public void startOtherVoiceEngine(SettingsService.Key key) {
            BaseTapSettings baseTapSettings;
            // Only five gesture keys have tap settings here; any other key is logged as an error
            // and nothing is launched.
            switch (key) {
                case LEFT_LONG_PRESS:
                    baseTapSettings = new LeftLongTapSettings(mContext);
                    break;
                case RIGHT_SINGLE_TAP:
                    baseTapSettings = new RightSingleTapSettings(mContext);
                    break;
                case RIGHT_DOUBLE_TAP:
                    baseTapSettings = new RightDoubleTapSettings(mContext);
                    break;
                case RIGHT_TRIPLE_TAP:
                    baseTapSettings = new RightTripleTapSettings(mContext);
                    break;
                case RIGHT_LONG_PRESS:
                    baseTapSettings = new RightLongTapSettings(mContext);
                    break;
                default:
                    HostAppLog.e(LOG_TAG,"Unexpected key:" + key);
                    return;
            }

            BaseTapSettings.OtherVoiceCommand settings
                = baseTapSettings.getShortcutCommands().mOtherVoiceCommand;
            // If the stored OtherVoiceCommand is not active, the request ends with an error log.
            if (!settings.isActive()) {
                HostAppLog.e(LOG_TAG,"OtherVoiceCommand is not active:" + key);
                return;
            }
            // The engine is built from the stored package and class name; a null result from the
            // factory launches nothing.
            VoiceEngine voiceEngine
                = VoiceEngineFactory.createOtherInstance(mContext,
                VoiceEngine.Type.OTHERS, settings.getPackageName(), settings.getClassName());
            if (voiceEngine != null) {
                sendStartVoiceCommandRequest(voiceEngine);
            }
        }

        private void sendStartVoiceCommandRequest(VoiceEngine voiceEngine) {
            HostAppLog.d(LOG_TAG, "sendStartVoiceCommandRequest voiceEngine:" + voiceEngine);
            // Only OTHERS engines are launched, by starting their Intent from the bridge's
            // context; a null Intent is skipped.
            switch (voiceEngine.getType()) {
                case OTHERS:
                    Intent intent = voiceEngine.getIntent();
                    if (intent != null) {
                        mContext.startActivity(intent);
                    }
                    break;
                default:
                    HostAppLog.e(LOG_TAG,
                        "Unexpected voice engine type:" + voiceEngine.getType());
                    break;
            }
        }
    };

    private AccessoryController<Command> mAccessoryController;

    /**
     * Context given to the constructor; used for string resources, tap settings, system services
     * and startActivity.
     */
    private Context mContext;

    /**
     * Manages all and each settings for the tutorial
     */
    private TutorialSettingsManager mTutorialSettingsManager;

    /**
     * Default shared preferences, read for the fit-volume key and watched by the change listener
     * between enable and disable.
     */
    private final SharedPreferences mSharedPreferences;

    /**
     * Kept in a field so it stays reachable while registered, since SharedPreferences holds its
     * change listeners only weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener
        mOnSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
            String fitVolumeEnvironment = mContext.getString(R.string.preference_key_fit_volume_environment);
            String timingIntelligenceTrigger = mContext.getString(R.string.pref_key_daily_assist_timing_intelligence_trigger);
            // Only the fit-volume and timing-intelligence keys feed needsStartActivityRecognition,
            // so every other key is ignored.
            if (!key.equals(fitVolumeEnvironment) && !key.equals(timingIntelligenceTrigger)) {
                return;
            }
            // With the right ear off, no request is sent; the next right-wear event re-evaluates
            // the preferences anyway.
            if (mUserActionController.isRightWearing()) {
                updateActivityRecognitionRequestIfNeeded(TramModel.TRAM_13);
            }
        }
    };

    /**
     * Looked up from the Feature registry once in the constructor and used only to locate the
     * platform services.
     */
    private final EgfwClientController mEgfwClientController;

    /**
     * Lets UserActionController ask for tutorial or user-confirmation mode; each request stores
     * its flag and rebuilds the State through updateState.
     */
    private final UserActionController.StateChangeRequestListener mStateChangeRequestListener
        = new UserActionController.StateChangeRequestListener() {
        @Override
        public void onTutorialStateRequest(boolean isStarted) {
            mIsTutorialStateStarted = isStarted;
            updateState();
        }

        @Override
        public void onUserConfirmationRequest(boolean isStarted) {
            mIsUserConfirmationStarted = isStarted;
            updateState();
        }
    };

    private UserActionController mUserActionController;

    /**
     * True between enable and disable; both methods return early when it already has the wanted
     * value, and updateState uses it to force OffState.
     */
    private boolean mIsEnabled;

    /**
     * Set by mStateChangeRequestListener; a started tutorial takes precedence over user
     * confirmation in updateState.
     */
    private boolean mIsTutorialStateStarted;

    private boolean mIsUserConfirmationStarted;

    /**
     * Starts waiting for the platform at once, so the service fields stay null until that callback
     * runs, which may be after enable.
     */
    public UserActionFeatureBridge(Context context,
        AccessoryController<Command> accessoryController,
        UserActionController userActionController) {
        mAccessoryController = accessoryController;
        mUserActionController = userActionController;
        mContext = context;
        mTutorialSettingsManager = new TutorialSettingsManager(mContext);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        mEgfwClientController
            = (EgfwClientController) Feature.get("egfw_client", mContext);

        connectPlatformService();
    }

    /**
     * All lookups happen inside onCreated. The wear, activity and smartphone services are
     * dereferenced directly, so they must be registered by then; a missing key service only turns
     * off the forwarding pass in handleUserActionDetectedEvent.
     */
    private void connectPlatformService() {
        mEgfwClientController.waitCreatePlatform(new EgfwClientController.PlatformCallback() {
            @Override
            public void onCreated() {
                HostAppLog.d(LOG_TAG, "waitCreatePlatform#onCreated");
                mXea20DeviceKeyObserveService = mEgfwClientController
                    .findRegisteredPlatformService(Xea20DeviceKeyObserveService.class);

                mXea20DeviceWearObserveService = mEgfwClientController
                    .findRegisteredPlatformService(Xea20DeviceWearObserveService.class);

                mXea20DeviceWearObserveService
                    .setRequestHandler(mXea20DeviceWearObserveRequestHandler);

                // Installing this handler lets the platform call enableActivityRecognition and
                // disableActivityRecognition above.
                mActivityRecognitionService = mEgfwClientController
                        .findRegisteredPlatformService(ActivityRecognitionService.class);

                mActivityRecognitionService
                        .setRequestHandler(mActivityRecognitionRequestHandler);

                // Gives the smartphone service the handler that launches other voice engines for
                // tap gestures.
                SmartPhoneDeviceService smartPhoneDeviceService
                    = mEgfwClientController
                    .findRegisteredPlatformService(SmartPhoneDeviceService.class);
                smartPhoneDeviceService
                    .setOtherVoiceEngineRequestHandler(mOtherVoiceEngineRequestHandler);
            }
        });
    }

    /**
     * True when either the fit-volume-environment preference (default false) or intelligence
     * trigger timing is on; both off means activity recognition should be stopped.
     */
    private boolean needsStartActivityRecognition() {
        boolean isEnvironmentAdaptationEnabled = mSharedPreferences.getBoolean(
            mContext.getString(R.string.preference_key_fit_volume_environment), false);
        boolean isEnabledIntelligenceTriggerTiming
            = DailyAssistSettingsUtil.isEnabledIntelligenceTriggerTiming(mContext);
        return isEnvironmentAdaptationEnabled || isEnabledIntelligenceTriggerTiming;
    }

    /**
     * Posts only to a connected SdicAccessory; the result is only logged, so a failed start is not
     * retried.
     */
    private void startActivityRecognitionRequest(TramModel tramModel) {
        Accessory<Command> lastAccessory = mAccessoryController.getLastAccessory();
        if (lastAccessory instanceof SdicAccessory && lastAccessory.isConnected()) {
            lastAccessory.post(new StartActivityRecognitionRequest(tramModel,
                new SdicGenericRequestCallback() {
                    @Override
                    public void onResult(ResultCode result) {
                        HostAppLog.d(LOG_TAG, "StartActivityRecognitionRequest :" + result);
                    }
                }));
        }
    }

    /**
     * Starts when needed but never stops, unlike updateActivityRecognitionRequestIfNeeded; the
     * connection is checked later in startActivityRecognitionRequest.
     */
    private void startActivityRecognitionRequestIfNeeded(TramModel tramModel) {
        if (!(mAccessoryController.getLastAccessory() instanceof SdicAccessory)) {
            return;
        }

        if (!needsStartActivityRecognition()) {
            return;
        }

        startActivityRecognitionRequest(tramModel);
    }

    /**
     * Mirrors the start request: a connected SdicAccessory only, with the result only logged.
     */
    private void stopActivityRecognitionRequest() {
        Accessory<Command> lastAccessory = mAccessoryController.getLastAccessory();
        if (lastAccessory instanceof SdicAccessory && lastAccessory.isConnected()) {
            lastAccessory.post(new StopActivityRecognitionRequest(
                new SdicGenericRequestCallback() {
                    @Override
                    public void onResult(ResultCode result) {
                        HostAppLog.d(LOG_TAG, "StopActivityRecognitionRequest :" + result);
                    }
                }));
        }
    }

    /**
     * Skips the preferences, so removing the right ear or a disable call from the platform always
     * asks the accessory to stop.
     */
    private void stopActivityRecognitionRequestIfNeeded() {
        if (!(mAccessoryController.getLastAccessory() instanceof SdicAccessory)) {
            return;
        }

        stopActivityRecognitionRequest();
    }

    /**
     * Chooses start or stop from the preferences. Example: right ear worn, fit-volume switched
     * from on to off and timing intelligence off gives needsStartActivityRecognition false and
     * posts a stop request.
     */
    private void updateActivityRecognitionRequestIfNeeded(TramModel tramModel) {
        if (!(mAccessoryController.getLastAccessory() instanceof SdicAccessory)) {
            return;
        }

        if (needsStartActivityRecognition()) {
            startActivityRecognitionRequest(tramModel);
        } else {
            stopActivityRecognitionRequest();
        }
    }

    /**
     * Updates the state.
     */
    private void updateState() {
        // Checks run in priority order and each one installs a new State object. Example: enabled,
        // no tutorial requested, tutorial progress complete and confirmation started gives
        // VoiceInteractionState; the same with tutorial progress incomplete gives TutorialState.
        if (!mIsEnabled) {
            mUserActionController.setState(new UserActionController.OffState(mUserActionController));
            return;
        }

        if (mIsTutorialStateStarted || !mTutorialSettingsManager.isTutorialProgressCompleted()) {
            mUserActionController.setState(new TutorialState(mUserActionController));
            return;
        }

        if (mIsUserConfirmationStarted) {
            mUserActionController.setState(new VoiceInteractionState(mContext, mUserActionController));
            return;
        }

        mUserActionController.setState(new IdleState(mContext, mUserActionController));
    }

    /**
     * {@inheritDoc}
     *@see com.velnenor.hdl.core.feature.AccessoryFeatureBridge#disable()
     */
    @Override
    public void disable() {
        // Repeat calls are ignored. The flags are cleared and the unwearing callbacks run on the
        // current State before updateState swaps in OffState, so the old State handles the
        // removal.
        if (!mIsEnabled) {
            return;
        }
        mIsEnabled = false;
        mUserActionController.setRightWearing(false);
        mUserActionController.setLeftWearing(false);
        mUserActionController.getState().onUnWearing();
        mUserActionController.getState().onLeftUnWearing();
        mUserActionController.unregisterStateChangeRequestListener(
            mStateChangeRequestListener);
        updateState();

        // The listener is removed from whatever getLastAccessory returns now.
        Accessory<Command> accessory = mAccessoryController.getLastAccessory();
        if (accessory != null) {
            accessory.unregisterMessageListener(mMessageListener);
        }

        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(
            mOnSharedPreferenceChangeListener);
    }

    /**
     * {@inheritDoc}
     *@see com.velnenor.hdl.core.feature.AccessoryFeatureBridge#enable()
     */
    @Override
    public void enable() {
        if (mIsEnabled) {
            return;
        }
        // Set before updateState so it installs a working State rather than OffState.
        mIsEnabled = true;
        Accessory<Command> accessory = mAccessoryController.getLastAccessory();

        mUserActionController.registerStateChangeRequestListener(mStateChangeRequestListener);
        // Registered before updateState, so tutorial or confirmation requests from here on rebuild
        // the State.
        updateState();

        if (accessory != null) {
            accessory.registerMessageListener(mMessageListener);

            // Wear status is requested only from a connected accessory; otherwise the controller
            // keeps its current flags until wear events arrive.
            if (accessory.isConnected()) {
                accessory.post(new GetWearStatusRequest(mSdicWearStatusRequestCallback));
            }
        }

        mSharedPreferences.registerOnSharedPreferenceChangeListener(
            mOnSharedPreferenceChangeListener);
    }

    /**
     * Represents the idle state.
     */
    private class IdleState extends UserActionController.State {

        /**
         * Normal mode: gated gestures become user actions only when isNotAvailableUserActionState
         * allows, and gestures not overridden here keep UserActionController.State's handling.
         * This field holds the context for audio and telephony queries.
         */
        private final Context mContext;

        IdleState(Context context, UserActionController userActionController) {
            super(userActionController);
            mContext = context;
        }

        @Override
        public void onLeftKeyLongPress() {
            if (isNotAvailableUserActionState()) {
                return;
            }

            notifyUserAction(UserActionController.UserAction.LEFT_LONG_PRESS);
        }

        /**
         * A left single tap is the play/pause trigger, while a left long press is passed on as
         * LEFT_LONG_PRESS.
         */
        @Override
        public void onLeftKeyShortPress() {
            if (isNotAvailableUserActionState()) {
                return;
            }

            notifyUserAction(UserActionController.UserAction.PLAY_PAUSE_MUSIC_TRIGGER);
        }

        /**
         * All four swipe methods send SLIDE_VOLUME_CONTROL regardless of side or direction.
         */
        @Override
        public void onLeftSwipeDown() {
            if (isNotAvailableUserActionState()) {
                return;
            }

            notifyUserAction(UserActionController.UserAction.SLIDE_VOLUME_CONTROL);
        }

        @Override
        public void onLeftSwipeUp() {
            if (isNotAvailableUserActionState()) {
                return;
            }

            notifyUserAction(UserActionController.UserAction.SLIDE_VOLUME_CONTROL);
        }

        @Override
        public void onRightKeyLongPress() {
            if (isNotAvailableUserActionState()) {
                return;
            }

            notifyUserAction(UserActionController.UserAction.RIGHT_LONG_PRESS);
        }

        /**
         * A right single tap maps to RIGHT_SINGLE_TAP; right double and triple taps are not
         * overridden here.
         */
        @Override
        public void onRightKeyShortPress() {
            if (isNotAvailableUserActionState()) {
                return;
            }

            notifyUserAction(UserActionController.UserAction.RIGHT_SINGLE_TAP);
        }

        @Override
        public void onRightSwipeDown() {
            if (isNotAvailableUserActionState()) {
                return;
            }

            notifyUserAction(UserActionController.UserAction.SLIDE_VOLUME_CONTROL);
        }

        @Override
        public void onRightSwipeUp() {
            if (isNotAvailableUserActionState()) {
                return;
            }

            notifyUserAction(UserActionController.UserAction.SLIDE_VOLUME_CONTROL);
        }

        /**
         * Not gated by call or wear state, so right-ear removal is always reported.
         */
        @Override
        public void onUnWearing() {
            notifyUserAction(UserActionController.UserAction.RIGHT_UN_WEARING);
        }

        /**
         * RIGHT_WEARING is always sent; WELCOME_MESSAGE follows only when no call is active. The
         * music-playing and call values are read here only for the log line.
         */
        @Override
        public void onWearing() {
            notifyUserAction(UserActionController.UserAction.RIGHT_WEARING);
            HostAppLog.d(LOG_TAG, "onWearing()"
                + " isMusicPlaying=" + AudioUtils.isMusicPlaying(mContext)
                + " isCalling=" + isCallingState());

            if (!isCallingState()) {
                notifyUserAction(UserActionController.UserAction.WELCOME_MESSAGE);
            }
        }

        /**
         * Off-hook or ringing counts as a call; CALL_STATE_IDLE does not.
         */
        private boolean isCallingState() {
            int callState = ((TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE)).getCallState();
            return callState == TelephonyManager.CALL_STATE_OFFHOOK
                    || callState == TelephonyManager.CALL_STATE_RINGING;
        }

        /**
         * Calling is checked before wearing; isWearing comes from UserActionController.State.
         */
        private boolean isNotAvailableUserActionState() {
            if (isCallingState()) {
                HostAppLog.d(LOG_TAG, "Do not trigger the shortcut command, because in the calling");
                return true;
            }

            if (!isWearing()) {
                HostAppLog.d(LOG_TAG, "Do not trigger the shortcut command, because un-wearing");
                return true;
            }

            return false;
        }

    }

    /**
     * Same gesture handling as IdleState, but wearing sends only RIGHT_WEARING, so no welcome
     * message is sent during user confirmation.
     */
    private class VoiceInteractionState extends IdleState {

        public VoiceInteractionState(Context context, UserActionController userActionController) {
            super(context, userActionController);
        }

        @Override
        public void onWearing() {
            notifyUserAction(UserActionController.UserAction.RIGHT_WEARING);
        }

    }

    /**
     * Tutorial mode: the left short press, the four swipes and the right long press map to
     * tutorial actions with no call or wear gating. Being static, it needs no context.
     */
    private static class TutorialState extends UserActionController.State {

        public TutorialState(UserActionController userActionController) {
            super(userActionController);
        }

        @Override
        public void onLeftKeyShortPress() {
            notifyUserAction(UserActionController.UserAction.TUTORIAL_PLAY_PAUSE_MUSIC_TRIGGER);
        }

        @Override
        public void onLeftSwipeDown() {
            notifyUserAction(UserActionController.UserAction.TUTORIAL_SLIDE_VOLUME_CONTROL);
        }

        @Override
        public void onLeftSwipeUp() {
            notifyUserAction(UserActionController.UserAction.TUTORIAL_SLIDE_VOLUME_CONTROL);
        }

        /**
         * Left wear changes run the base handling first and then also send LEFT_UN_WEARING or
         * LEFT_WEARING.
         */
        @Override
        public void onLeftUnWearing() {
            super.onLeftUnWearing();
            notifyUserAction(UserActionController.UserAction.LEFT_UN_WEARING);
        }

        @Override
        public void onLeftWearing() {
            super.onLeftWearing();
            notifyUserAction(UserActionController.UserAction.LEFT_WEARING);
        }

        @Override
        public void onRightKeyLongPress() {
            notifyUserAction(UserActionController.UserAction.TUTORIAL_VOICE_TRIGGER);
        }

        @Override
        public void onRightSwipeDown() {
            notifyUserAction(UserActionController.UserAction.TUTORIAL_SLIDE_VOLUME_CONTROL);
        }

        @Override
        public void onRightSwipeUp() {
            notifyUserAction(UserActionController.UserAction.TUTORIAL_SLIDE_VOLUME_CONTROL);
        }

        /**
         * Unlike onWearing below, this does not call the base method before sending
         * RIGHT_UN_WEARING.
         */
        @Override
        public void onUnWearing() {
            notifyUserAction(UserActionController.UserAction.RIGHT_UN_WEARING);
        }

        @Override
        public void onWearing() {
            super.onWearing();
            notifyUserAction(UserActionController.UserAction.RIGHT_WEARING);
        }

    }

}
