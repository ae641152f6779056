/*
 * Connects head-gesture detection across a connected accessory, an on-phone gesture recognizer,
 * the head-gesture settings, the phone's ringing and music state, and a platform service.
 * Detection is started or stopped per operation type, and only one type owns sensing at a time.
 * Lower-priority requests, and any owner pushed aside by a higher one, wait in a pending set that
 * is checked again when the owner stops. Gestures arrive either as accessory
 * GESTURE_DETECTED_EVENT messages or as raw motion samples run through the recognizer; both paths
 * run on one executor thread, play a sound and notify the gesture controller, whose listener turns
 * them into user actions and forwards them to the platform service. enable() creates that executor
 * and registers every listener, so it must run before any event is handled, and disable() reverses
 * it.
 */
package com.velnenor.hostapp.xea20.features.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.device.GestureMode;
import com.velnenor.device.ResultCode;
import com.velnenor.eg.xea20.client.EgfwClientController;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceHeadGestureObserveService;
import com.velnenor.gesture.GestureRecognizer;
import com.velnenor.gesture.GestureSample;
import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.accessory.AccessoryMessageListener;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.SdicAccessory;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.GestureDetectedEvent;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.SdicCommand;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.SetEnableCallGestureControlRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.SetEnableMusicGestureControlRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.StartGestureDetectionRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.StopGestureDetectionRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGenericRequestCallback;
import com.velnenor.hdl.core.accessory.command.Command;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hostapp.xea20.api.AccessoryRemoteController;
import com.velnenor.hostapp.xea20.externalstate.ExternalStateObserverController;
import com.velnenor.hostapp.xea20.gesture.GestureController;
import com.velnenor.hostapp.xea20.gesture.GestureDetectRequestListener;
import com.velnenor.hostapp.xea20.gesture.GestureListener;
import com.velnenor.hostapp.xea20.gesture.MotionDataListener;
import com.velnenor.hostapp.xea20.settings.HeadGestureSettings;
import com.velnenor.hostapp.xea20.sound.SoundPlayer;
import com.velnenor.hostapp.xea20.useraction.UserActionController;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GestureFeatureBridge implements AccessoryFeatureBridge {
    private static final Class<GestureFeatureBridge> LOG_TAG = GestureFeatureBridge.class;
    /**
     * Passed as the second argument to every SoundPlayer.startPlay call made by the four gesture
     * handlers.
     */
    private static final int GESTURE_SOUND_STREAM = 0;
    private final Context mContext;
    private SoundPlayer mSoundPlayer;
    private GestureController mGestureController;
    private AccessoryController<Command> mAccessoryController;
    private UserActionController mUserActionController;
    /**
     * Set from getLastAccessory in enable() and replaced in onNewAccessory. Every request method
     * posts to it, and the SdicAccessory checks on it decide whether music and call control are
     * sent to the accessory as enable flags or driven by local sensing.
     */
    private Accessory<Command> mAccessory;
    private ExternalStateObserverController mExternalStateObserverController;
    private AccessoryRemoteController mAccessoryRemoteController;
    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    /**
     * Operation types waiting for sensing: a request with lower priority than the owner, or an
     * owner pushed aside by a higher one. As a set it holds each type once, and the copy-on-write
     * form lets getPendingOperation iterate while other threads add or remove entries.
     */
    private CopyOnWriteArraySet<GestureController.OperationType> mPendingSet =
            new CopyOnWriteArraySet<GestureController.OperationType>();
    private HeadGestureSettings mHeadGestureSettings;
    /**
     * Lets repeated enable() or disable() calls return early, so listeners are never registered
     * twice and the executor is never shut down twice.
     */
    private boolean mIsEnabled;
    /**
     * Recognizer that turns motion samples into gesture numbers. Every use is null-checked: while
     * it is null, motion samples are dropped and the start and stop helpers return without
     * touching mDetectorInitType.
     */
    private GestureRecognizer mDeepDetector;
    /**
     * Running total of sample time passed to the recognizer. stopSensing sets it back to 0 under
     * mDetectorLock.
     */
    private int mTimeStamp;
    /**
     * Guards mDetectorInitType, mTimeStamp and calls into the recognizer, because motion samples
     * are processed on the executor thread while start and stop run on the caller's thread.
     */
    private final Object mDetectorLock = new Object();
    /**
     * -1 means the recognizer is not initialised and motion samples are dropped; 0 or 1 is the
     * value last passed to init.
     */
    private int mDetectorInitType = -1;
    /**
     * Single-thread executor created in enable() and shut down in disable(). It runs accessory
     * gesture events and motion-sample recognition one at a time, in the order they are submitted.
     */
    private ExecutorService mExecutorService;

    private final EgfwClientController mEgfwClientController;
    /**
     * Null until the platform-created callback fires; after that it routes platform enable and
     * disable requests into this bridge.
     */
    private Xea20DeviceHeadGestureObserveService mXea20DeviceHeadGestureObserveService;

    public GestureFeatureBridge(Context context, GestureController gestureController,
                                AccessoryController<Command> accessoryController, UserActionController userActionController) {
        mContext = context;
        mSoundPlayer = new SoundPlayer(context);
        mGestureController = gestureController;
        mAccessoryController = accessoryController;
        mUserActionController = userActionController;
        mExternalStateObserverController =
                (ExternalStateObserverController) Feature.get("hostapp_feature_external_state", context);
        mAccessoryRemoteController =
                (AccessoryRemoteController) Feature.get("hostapp_feature_remote_control", context);
        mAnytimeTalkVoiceController =
                (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", context);
        mHeadGestureSettings = new HeadGestureSettings(context);
        mEgfwClientController = (EgfwClientController) Feature.get("egfw_client", context);

        // Registration is asynchronous: platform requests reach this bridge only after the
        // onCreated callback below has run.
        connectPlatformService();
    }

    /**
     * Connect Xea20DeviceHeadGestureObserveService
     */
    private void connectPlatformService() {
        mEgfwClientController.waitCreatePlatform(new EgfwClientController.PlatformCallback(){
            @Override
            public void onCreated(){
                // Runs in the callback, so the field stays null until the platform exists.
                mXea20DeviceHeadGestureObserveService =
                        mEgfwClientController.findRegisteredPlatformService(Xea20DeviceHeadGestureObserveService.class);
                // From here on, platform enable and disable calls arrive through
                // requestGestureDetect.
                mXea20DeviceHeadGestureObserveService.setRequestHandler(mXea20DeviceHeadGestureObserveRequestHandler);
            }
        });
    }

    /**
     * Returns type of DeepDetector init type
     *
     * @param type Detection type
     * @return initType
     */
    private int getDeepDetectorInitType(GestureController.DetectionType type) {
        // Nod and swing detection share init type 0, and anything with left/right (including
        // NOD_SWING_LEFT_RIGHT) uses 1. startGestureDetection compares these values to decide
        // whether the recognizer must restart: NOD to SWING keeps 0 with no restart, while NOD to
        // LEFT_RIGHT goes from 0 to 1 and forces one.
        if (type == GestureController.DetectionType.NOD_SWING ||
                type == GestureController.DetectionType.NOD ||
                type == GestureController.DetectionType.SWING) {
            return 0;
        } else if (type == GestureController.DetectionType.NOD_SWING_LEFT_RIGHT ||
                type == GestureController.DetectionType.LEFT_RIGHT) {
            return 1;
        } else {
            // Invalid init type
            return -1;
        }
    }

    /**
     * Drops pending entries whose condition has ended (remote-control mode off, music stopped,
     * phone not ringing), then returns the remaining type with the highest priority. Example:
     * pending {MEDIA_CONTROL, RING_CONFIRM} with music stopped and the phone ringing removes
     * MEDIA_CONTROL and returns RING_CONFIRM.
     */
    private GestureController.OperationType getPendingOperation() {
        GestureController.OperationType opeType = null;
        // Starting at 0 means a type whose priority is 0 or less is never chosen. The strict
        // comparison keeps the earliest-inserted type on a tie, because CopyOnWriteArraySet
        // iterates in insertion order.
        int priority = 0;
        if (mAccessoryRemoteController.isAccessoryRemoteControlMode() == false) {
            mPendingSet.remove(GestureController.OperationType.EXTERNAL_API);
        }
        if (mExternalStateObserverController.isMusicPlaying() == false) {
            mPendingSet.remove(GestureController.OperationType.MEDIA_CONTROL);
        }
        if (mExternalStateObserverController.isRinging() == false) {
            mPendingSet.remove(GestureController.OperationType.RING_CONFIRM);
        }

        // An empty set gives null, and stopGestureDetection then reports NONE instead of resuming
        // anything.
        if (mPendingSet.size() == 0)
            return null;

        for (GestureController.OperationType type : mPendingSet) {
            if (type.getPriority() > priority) {
                opeType = type;
                priority = type.getPriority();
            }
        }
        return opeType;
    }

    /**
     * Receives start and stop requests issued through the gesture controller, including platform
     * requests forwarded by requestGestureDetect.
     */
    private GestureDetectRequestListener mGestureDetectRequestListener = new GestureDetectRequestListener() {
        @Override
        public void onRequestGestureDetect(boolean start, GestureController.OperationType type) {
            updateSensing(start, type);
        }
    };

    /**
     * A start still passes the settings and priority checks in startGestureDetection. A stop only
     * has an effect if the type owns sensing or is pending.
     */
    private void updateSensing(boolean start, GestureController.OperationType type) {
        if (start) {
            startGestureDetection(type);
        } else {
            stopGestureDetection(type);
        }
    }

    /**
     * Receives the notifyGesture calls made by the four handle*Event methods.
     */
    private GestureListener mGestureListener = new GestureListener() {
        @Override
        public void onGestureDetectionStateChanged(GestureController.OperationType type) {
            //nop
        }

        @Override
        public void onGestureDetected(GestureController.OperationType type, GestureController.GestureType gestureType,
                GestureController.GestureType originType) {
            UserActionController.UserAction userAction;
            // Each gesture type maps to one user action. Any other type is logged and dropped, so
            // neither the user action controller nor the platform hears about it.
            switch (gestureType) {
                case NOD:
                    userAction = UserActionController.UserAction.GESTURE_NOD;
                    break;
                case SWING:
                    userAction = UserActionController.UserAction.GESTURE_SWING;
                    break;
                case LEFT:
                    userAction = UserActionController.UserAction.GESTURE_LEFT;
                    break;
                case RIGHT:
                    userAction = UserActionController.UserAction.GESTURE_RIGHT;
                    break;
                default:
                    HostAppLog.d(LOG_TAG, "Non defined gesture type: " + gestureType.name());
                    return;
            }
            mUserActionController.notifyUserActionEvent(userAction);
            // Sent after the user action. The conversion is by enum name, and names the platform
            // lacks are skipped there.
            sendGestureDetectedToEgfw(gestureType, type);
        }
    };

    private HeadGestureSettings.HeadGestureSettingsListener mHeadGestureSettingsListener =
            new HeadGestureSettings.HeadGestureSettingsListener() {
        @Override
        public void onHeadGestureSettingsChanged(HeadGestureSettings.Type type, boolean isEnabled) {
            // Turning gestures off calls the no-argument stop, which empties the pending set and
            // turns off accessory call and music control. Turning them on checks each feature
            // preference again and starts what is both wanted and currently applicable.
            if (type == HeadGestureSettings.Type.GESTURE_ENABLED) {
                if (!isEnabled) {
                    stopGestureDetection();
                } else {
                    // Training restarts only if the remote controller reports that head-gesture
                    // training is in progress.
                    if (mAccessoryRemoteController.getHeadGestureTrainingState()) {
                        startGestureDetection(GestureController.OperationType.TRAINING);
                    }
                    // For an SDIC accessory this sends an enable flag; otherwise local sensing
                    // starts only if the phone is ringing at this moment.
                    if (mHeadGestureSettings.getResponseToIncomingCallPreference()) {
                        ringConfirmSettingsChanged(true);
                    }
                    if (mHeadGestureSettings.getPlayPrevOrNextAudioPreference()) {
                        mediaControlSettingsChanged(true);
                    }
                    if (mHeadGestureSettings.getResponseToAnytimeTalkPreference()) {
                        anytimeTalkSettingsChanged(true);
                    }
                }
            } else if (type == HeadGestureSettings.Type.RING_ENABLED) {
                ringConfirmSettingsChanged(isEnabled);
            } else if (type == HeadGestureSettings.Type.CONFIRM_ENABLED) {
                // For user confirm and voice interaction, only disabling acts: it stops their
                // sensing. Enabling them starts nothing; those types start later when requested
                // through the gesture controller.
                userConfirmSettingsChanged(isEnabled);
            } else if (type == HeadGestureSettings.Type.CANCEL_INTERACTION_ENABLED) {
                voiceInteractionSettingsChanged(isEnabled);
            } else if (type == HeadGestureSettings.Type.PLAY_CONTROL_ENABLED) {
                mediaControlSettingsChanged(isEnabled);
            } else if (type == HeadGestureSettings.Type.ANYTIME_TALK_ENABLED) {
                anytimeTalkSettingsChanged(isEnabled);
            }
        }
    };

    /**
     * Moves the message listener from the old accessory to the new one, so gesture events come
     * only from the current accessory.
     */
    private AccessoryListener<Command> mAccessoryListener = new AccessoryListener<Command>() {
        @Override
        public void onNewAccessory(Accessory<Command> accessory) {
            if (mAccessory != null) {
                mAccessory.unregisterMessageListener(mAccessoryMessageListener);
            }
            mAccessory = accessory;
            mAccessory.registerMessageListener(mAccessoryMessageListener);
        }
    };

    private AccessoryMessageListener<Command> mAccessoryMessageListener = new AccessoryMessageListener<Command>() {
        @Override
        public void onMessageReceived(Command command) {
            // The cast is unconditional, so a Command that is not an SdicCommand raises
            // ClassCastException here.
            SdicCommand sdicCommand = (SdicCommand) command;
            onSdicMessageReceived(sdicCommand);
        }

        private void onSdicMessageReceived(SdicCommand sdicCommand) {
            HostAppLog.d(LOG_TAG, "onSdicMessageReceived: " + sdicCommand.toString());
            // Only custom commands go further; all other SDIC command types are ignored.
            switch (sdicCommand.getType()) {
                case CUSTOM_COMMAND:
                    onSdicCustomMessageReceived(sdicCommand);
                    break;
                default:
                    return;
            }
        }

        private void onSdicCustomMessageReceived(SdicCommand sdicCommand) {
            switch (sdicCommand.getCustomCommandType()) {
                case GESTURE_DETECTED_EVENT:
                    // The instanceof check guards the cast, so a GESTURE_DETECTED_EVENT carried by
                    // another class is silently ignored.
                    if (sdicCommand instanceof GestureDetectedEvent) {
                        handleGestureDetectedEvent((GestureDetectedEvent) sdicCommand);
                    }
                    break;
                default:
                    return;
            }
        }

        private void handleGestureDetectedEvent(final GestureDetectedEvent gestureDetectedEvent) {
            HostAppLog.d(LOG_TAG, "handleGestureDetectedEvent: type=" + gestureDetectedEvent.type);
            // The message listener is registered only inside enable(), after the executor exists.
            // Running on the executor serialises these events with motion-sample recognition.
            mExecutorService.submit(new Runnable() {

                @Override
                public void run() {
                    // Read when the task runs, not when the event arrived, so a stop in between
                    // makes the handler see the new operation type and its isSupport answer.
                    GestureController.OperationType opeType = mGestureController.getOperationType();
                    switch (gestureDetectedEvent.type) {
                        case Nod:
                            handleNodEvent(opeType);
                            break;
                        case Swing:
                            handleSwingEvent(opeType);
                            break;
                        case Left:
                            handleLeftEvent(opeType);
                            break;
                        case Right:
                            handleRightEvent(opeType);
                            break;
                        default:
                            return;
                    }
                }

                private void showToast(final String message) {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            });
        }
    };

    private void userConfirmSettingsChanged(boolean enabled) {
        if (!enabled) {
            stopGestureDetection(GestureController.OperationType.USER_CONFIRM);
        }
    }

    /**
     * An SDIC accessory handles music gestures itself and is only told the flag. For other
     * accessories, enabling starts local sensing only while music plays; otherwise onMusicPlaying
     * starts it later.
     */
    private void mediaControlSettingsChanged(boolean enabled) {
        if (mAccessory instanceof SdicAccessory) {
            requestSetEnableMusicGestureControl(enabled);
        } else {
            if (!enabled) {
                stopGestureDetection(GestureController.OperationType.MEDIA_CONTROL);
            } else if (mExternalStateObserverController.isMusicPlaying()) {
                startGestureDetection(GestureController.OperationType.MEDIA_CONTROL);
            }
        }
    }

    /**
     * Same split as media control: an SDIC accessory gets a flag, and other accessories start
     * local sensing only while the phone is ringing.
     */
    private void ringConfirmSettingsChanged(boolean enabled) {
        if (mAccessory instanceof SdicAccessory) {
            requestSetEnableCallGestureControl(enabled);
        } else {
            if (!enabled) {
                stopGestureDetection(GestureController.OperationType.RING_CONFIRM);
            } else if (mExternalStateObserverController.isRinging()) {
                startGestureDetection(GestureController.OperationType.RING_CONFIRM);
            }
        }
    }

    private void voiceInteractionSettingsChanged(boolean enabled) {
        if (!enabled) {
            stopGestureDetection(GestureController.OperationType.VOICE_INTERACTION);
        }
    }

    /**
     * Enabling starts sensing only if shouldStartGestureDetectionForAnytimeTalk agrees at this
     * moment.
     */
    private void anytimeTalkSettingsChanged(boolean enabled) {
        if (!enabled) {
            stopGestureDetection(GestureController.OperationType.ANYTIME_TALK);
        } else if (shouldStartGestureDetectionForAnytimeTalk()) {
            startGestureDetection(GestureController.OperationType.ANYTIME_TALK);
        }
    }

    /**
     * Returns true only if custom GOOD and BAD avatar sounds both exist, a target group is set,
     * and that group's talk state shows someone else talking. Example: GOOD exists but BAD does
     * not, so false without checking the group.
     */
    private boolean shouldStartGestureDetectionForAnytimeTalk() {
        if (mAnytimeTalkVoiceController.customAvatarSoundExist(AvatarSound.Type.GOOD)) {
            if (mAnytimeTalkVoiceController.customAvatarSoundExist(AvatarSound.Type.BAD) == false) {
                return false;
            }
            String groupId = mAnytimeTalkVoiceController.getTargetGroupId();
            if (groupId == null) {
                return false;
            }
            AnytimeTalkVoiceController.GroupTalkState state = mAnytimeTalkVoiceController.getGroupTalkState(groupId);
            // Only these two group states return true; every other state returns false.
            return (AnytimeTalkVoiceController.GroupTalkState.OTHER_EXCEPT_ME_TALKING == state)
                    || (AnytimeTalkVoiceController.GroupTalkState.ME_AND_OTHER_TALKING == state);
        } else {
            return false;
        }
    }

    /**
     * Handle nod event The proper sound is played and if a
     * listener has been set for that gesture it will be notified
     */
    private boolean handleNodEvent(GestureController.OperationType opeType) {
        HostAppLog.d(LOG_TAG, "handleNodEvent");
        // The current operation type decides whether a nod counts. If it does not, no sound plays
        // and false is returned; both callers ignore the return value.
        if (!opeType.isSupport(GestureController.GestureType.NOD)) {
            HostAppLog.w(LOG_TAG, "handleNodEvent: operation is not supported");
            return false;
        }
        // The sound id comes from the operation type for this gesture, and it starts before
        // listeners are notified.
        mSoundPlayer.startPlay(opeType.getSoundId(GestureController.GestureType.NOD), GESTURE_SOUND_STREAM);
        // NOD is passed as both the detected and the origin type; mGestureListener turns it into
        // GESTURE_NOD and forwards it to the platform.
        mGestureController.notifyGesture(opeType, GestureController.GestureType.NOD, GestureController.GestureType.NOD);
        return true;
    }

    /**
     * Handle swing event The proper sound is played and if a
     * listener has been set for that gesture it will be notified
     */
    private boolean handleSwingEvent(GestureController.OperationType opeType) {
        HostAppLog.d(LOG_TAG, "handleSwingEvent");
        if (!opeType.isSupport(GestureController.GestureType.SWING)) {
            HostAppLog.w(LOG_TAG, "handleSwingEvent: operation is not supported");
            return false;
        }
        mSoundPlayer.startPlay(opeType.getSoundId(GestureController.GestureType.SWING), GESTURE_SOUND_STREAM);
        mGestureController.notifyGesture(opeType, GestureController.GestureType.SWING, GestureController.GestureType.SWING);
        return true;
    }

    /**
     * Handle left event The proper sound is played and if a
     * listener has been set for that gesture it will be notified
     */
    private boolean handleLeftEvent(GestureController.OperationType opeType) {
        HostAppLog.d(LOG_TAG, "handleLeftEvent");
        if (!opeType.isSupport(GestureController.GestureType.LEFT)) {
            HostAppLog.w(LOG_TAG, "handleLeftEvent: operation is not supported");
            return false;
        }
        mSoundPlayer.startPlay(opeType.getSoundId(GestureController.GestureType.LEFT), GESTURE_SOUND_STREAM);
        mGestureController.notifyGesture(opeType, GestureController.GestureType.LEFT, GestureController.GestureType.LEFT);
        return true;
    }

    /**
     * Handle right event The proper sound is played and if a
     * listener has been set for that gesture it will be notified
     */
    private boolean handleRightEvent(GestureController.OperationType opeType) {
        HostAppLog.d(LOG_TAG, "handleRightEvent");
        if (!opeType.isSupport(GestureController.GestureType.RIGHT)) {
            HostAppLog.w(LOG_TAG, "handleRightEvent: operation is not supported");
            return false;
        }
        mSoundPlayer.startPlay(opeType.getSoundId(GestureController.GestureType.RIGHT), GESTURE_SOUND_STREAM);
        // As in the other three handlers, origin and detected type are the same, whether the
        // gesture came from the accessory or the recognizer.
        mGestureController.notifyGesture(opeType, GestureController.GestureType.RIGHT, GestureController.GestureType.RIGHT);
        return true;
    }

    private void requestGestureDetect(boolean start, Xea20DeviceHeadGestureObserveService.OperationType type) {
        // Converts by enum name. A platform name with no match in GestureController.OperationType
        // makes valueOf throw IllegalArgumentException back to the platform caller, because
        // nothing catches it here.
        mGestureController.requestGestureDetect(start, GestureController.OperationType.valueOf(type.name()));
    }

    /**
     * Platform requests go through the gesture controller instead of straight to updateSensing.
     * mGestureDetectRequestListener is registered with that controller in enable().
     */
    private Xea20DeviceHeadGestureObserveService.RequestHandler mXea20DeviceHeadGestureObserveRequestHandler =
            new Xea20DeviceHeadGestureObserveService.RequestHandler() {
                @Override
                public void enableHeadGesture(Xea20DeviceHeadGestureObserveService.OperationType type) {
                    HostAppLog.d(LOG_TAG, "RequestHandler#enableHeadGesture: " + type);
                    requestGestureDetect(true, type);
                }

                @Override
                public void disableHeadGesture(Xea20DeviceHeadGestureObserveService.OperationType type) {
                    HostAppLog.d(LOG_TAG, "RequestHandler#disableHeadGesture: " + type);
                    requestGestureDetect(false, type);
                }
            };

    private void sendGestureDetectedToEgfw(GestureController.GestureType gestureType,
                                           GestureController.OperationType operationType) {
        Xea20DeviceHeadGestureObserveService.GestureType type;
        Xea20DeviceHeadGestureObserveService.OperationType opeType;
        // Both conversions are by name. If either name has no platform counterpart, the send is
        // logged and skipped instead of throwing.
        try {
            type = Xea20DeviceHeadGestureObserveService.GestureType.valueOf(gestureType.name());
            opeType = Xea20DeviceHeadGestureObserveService.OperationType.valueOf(operationType.name());
        } catch (IllegalArgumentException e) {
            HostAppLog.d(LOG_TAG, "Non defined type: GestureType - " + gestureType.name() +
                    " OperationType - " + operationType.name(), e);
            return;
        }
        // Looks the service up again on each send instead of reading
        // mXea20DeviceHeadGestureObserveService.
        mEgfwClientController.findRegisteredPlatformService(Xea20DeviceHeadGestureObserveService.class).
                sendGestureDetected(type, opeType);
    }

    private ExternalStateObserverController.ExternalStateListener mExternalStateListener =
            new ExternalStateObserverController.ExternalStateListener() {

        @Override
        public void onTelephonyCallStateChanged(int slot, int state) {
            // Ringing with the incoming-call preference on starts RING_CONFIRM; every other state
            // stops it. That stop has no effect unless RING_CONFIRM owns sensing or is pending.
            // The slot is not used.
            if ((state == TelephonyManager.CALL_STATE_RINGING) &&
                    mHeadGestureSettings.getResponseToIncomingCallPreference()) {
                updateSensing(true, GestureController.OperationType.RING_CONFIRM);
            } else {
                updateSensing(false, GestureController.OperationType.RING_CONFIRM);
            }
        }

        @Override
        public void onMusicPlaying(boolean isPlaying) {
            // Same rule for music: playing with the preference on starts MEDIA_CONTROL, and
            // anything else stops it.
            if (isPlaying && mHeadGestureSettings.getPlayPrevOrNextAudioPreference()) {
                updateSensing(true, GestureController.OperationType.MEDIA_CONTROL);
            } else {
                updateSensing(false, GestureController.OperationType.MEDIA_CONTROL);
            }
        }
    };

    /**
     * Start the gesture detection
     */
    private void startGestureDetection(GestureController.OperationType type) {
        HostAppLog.d(LOG_TAG, "startGestureDetection opeType:" + type);
        // The master switch is checked before any per-feature preference.
        if (!mHeadGestureSettings.isHeadGestureEnabled()) {
            HostAppLog.d(LOG_TAG, "startGestureDetection gesture disabled");
            return;
        }

        // Operation types without a setting of their own are always allowed
        boolean valid = true;
        if (type == GestureController.OperationType.USER_CONFIRM) {
            valid = mHeadGestureSettings.getResponseToAssistantPreference();
        } else if (type == GestureController.OperationType.RING_CONFIRM) {
            valid = mHeadGestureSettings.getResponseToIncomingCallPreference();
        } else if (type == GestureController.OperationType.VOICE_INTERACTION) {
            valid = mHeadGestureSettings.getCancelReadoutPreference();
        } else if (type == GestureController.OperationType.MEDIA_CONTROL) {
            valid = mHeadGestureSettings.getPlayPrevOrNextAudioPreference();
        } else if (type == GestureController.OperationType.ANYTIME_TALK) {
            valid = mHeadGestureSettings.getResponseToAnytimeTalkPreference();
        }
        if (!valid) {
            HostAppLog.d(LOG_TAG, "Setting is off");
            return;
        }

        // Fresh start: claim sensing, ask the accessory to start, set the detection and operation
        // types, then initialise the recognizer with that detection type.
        if (mGestureController.isSensing() == false) {
            mGestureController.setSensing(true);

            // Uses mAccessory, so an accessory must be attached by the time sensing starts.
            startSensing(type);

            GestureController.DetectionType detectionType = type.getDetectionType();
            mGestureController.setDetectionType(detectionType);
            mGestureController.setOperationType(type);
            startDeepDetector(detectionType);
        } else {
            // A repeat request from the owner returns at once, without a state-change
            // notification.
            if (type == mGestureController.getOperationType()) {
                return;
            }
            GestureController.OperationType currentType = mGestureController.getOperationType();
            // Lower priority waits in the pending set. Equal or higher priority takes over and the
            // old owner is queued. Example: with MEDIA_CONTROL sensing, a higher-priority
            // RING_CONFIRM takes over; when it stops, getPendingOperation resumes MEDIA_CONTROL if
            // music is still playing.
            if (type.getPriority() < currentType.getPriority()) {
                mPendingSet.add(type);
                return;
            }
            mPendingSet.add(currentType);
            GestureController.DetectionType detectionType = type.getDetectionType();
            mGestureController.setDetectionType(detectionType);
            mGestureController.setOperationType(type);

            // The restart is needed only if the recognizer init type changes. Otherwise the
            // running accessory sensing and recognizer are kept, and only the controller's types
            // change.
            int newInitType = getDeepDetectorInitType(detectionType);
            int initType;
            // Read under the lock because startDeepDetector and stopDeepDetector write it while
            // holding the lock.
            synchronized (mDetectorLock) {
                initType = mDetectorInitType;
            }
            // While the recognizer is null, mDetectorInitType stays -1, so any valid new type
            // differs and this branch posts a stop and a start to the accessory.
            if (newInitType != initType) {
                HostAppLog.d(LOG_TAG, "startGestureDetection detector needs restart");
                // Stopping first resets the time total and the recognizer, so the new session
                // starts counting from 0.
                stopSensing();
                stopDeepDetector();
                startSensing(type);
                startDeepDetector(detectionType);
            } else {
                HostAppLog.d(LOG_TAG, "startGestureDetection detector already started." + "initType:" + initType
                        + " detection type:" + mGestureController.getDetectionType());
            }
        }
        // Reached on a fresh start or a takeover, never when the request was queued or already
        // owned.
        mGestureController.notifyGestureDetectionStateChanged(type);
    }

    /**
     * Start a sensing of gesture
     */
    private void startSensing(GestureController.OperationType type) {
        HostAppLog.d(LOG_TAG, "startSensing");
        requestStartGestureDetection(mAccessory, type);
    }

    /**
     * Start recognizing of gesture
     */
    private void startDeepDetector(GestureController.DetectionType type) {
        HostAppLog.d(LOG_TAG, "startDeepDetector type:" + type
                + " OpeType:" + mGestureController.getOperationType());
        // With no recognizer, mDetectorInitType is left as it was and motion samples keep being
        // dropped.
        if (mDeepDetector == null) {
            HostAppLog.d(LOG_TAG, "mDeepDetector is null.");
            return;
        }

        synchronized (mDetectorLock) {
            // Stored even when -1, so an unsupported detection type leaves the motion path
            // dropping samples.
            mDetectorInitType = getDeepDetectorInitType(type);
            if (mDetectorInitType == 0 || mDetectorInitType == 1) {
                HostAppLog.d(LOG_TAG, "startDeepDetector init(" + mDetectorInitType + ")");
                mDeepDetector.init(mDetectorInitType);
            } else {
                HostAppLog.d(LOG_TAG, "startDeepDetector invalid Detection type:" + type);
            }
        }
    }

    private void requestStartGestureDetection(Accessory<Command> accessory, final GestureController.OperationType type) {
        final GestureMode gestureMode;
        // LEFT_RIGHT uses the left_right mode, and the four nod/swing types use nod_swing. Any
        // other type is logged and nothing is posted.
        switch (type.getDetectionType()) {
            case LEFT_RIGHT:
                gestureMode = GestureMode.left_right;
                break;
            case NOD_SWING:
            case NOD:
            case SWING:
            case NOD_SWING_LEFT_RIGHT:
                gestureMode = GestureMode.nod_swing;
                break;
            default:
                HostAppLog.w(LOG_TAG, "Unexpected DetectionType:" + type.getDetectionType().name()
                        + " OperationType:" + type.name());
                return;
        }

        HostAppLog.d(LOG_TAG, "Post StartGestureDetectionRequest");
        // The result is only logged: sensing state has already been updated whatever the accessory
        // answers.
        accessory.post(new StartGestureDetectionRequest(gestureMode, new SdicGenericRequestCallback() {

            @Override
            public void onResult(ResultCode resultCode) {
                HostAppLog.d(LOG_TAG, "StartGestureDetectionRequest :" + resultCode);
            }
        }));
    }

    /**
     * Stop the gesture detection
     */
    private void stopGestureDetection() {
        // The pending set is cleared first, so stopping the owner finds nothing to resume and
        // sensing ends completely.
        mPendingSet.clear();
        stopGestureDetection(mGestureController.getOperationType());

        if (mAccessory instanceof SdicAccessory) {
            requestSetEnableCallGestureControl(false);
            requestSetEnableMusicGestureControl(false);
        }
    }

    /**
     * Stop the gesture detection
     */
    private void stopGestureDetection(GestureController.OperationType type) {
        HostAppLog.d(LOG_TAG, "stopGestureDetection opeType:" + type
                + " currentType:" + mGestureController.getOperationType());

        // A queued request is cancelled even when this type does not own sensing.
        if (mPendingSet.contains(type)) {
            mPendingSet.remove(type);
        }

        if (mGestureController.isSensing() == false) {
            HostAppLog.d(LOG_TAG, "stopGestureDetection not sensing");
            return;
        }

        // A stop from a type other than the owner changes nothing beyond removing it from the
        // pending set.
        if (type != mGestureController.getOperationType()) {
            HostAppLog.d(LOG_TAG, "stopGestureDetection not owner."
                    + " current:" + mGestureController.getOperationType()
                    + " request:" + type);
            return;
        }

        // Order: clear the sensing flag, stop the accessory, reset both types to NONE, reset the
        // recognizer, and only then look for a pending type.
        mGestureController.setSensing(false);
        stopSensing();

        mGestureController.setOperationType(GestureController.OperationType.NONE);
        mGestureController.setDetectionType(GestureController.DetectionType.NONE);

        stopDeepDetector();

        GestureController.OperationType opeType = getPendingOperation();
        if (opeType != null) {
            HostAppLog.d(LOG_TAG, "stopGestureDetection start pending detection opeType:" + opeType);
            // startGestureDetection now sees sensing off and takes the fresh-start path, with the
            // same master and per-feature settings checks.
            startGestureDetection(opeType);
        } else {
            HostAppLog.d(LOG_TAG, "stopGestureDetection has no pending detection Stop sensing!!");
            mGestureController.setOperationType(GestureController.OperationType.NONE);
            // Tells listeners that no operation owns sensing any more.
            mGestureController.notifyGestureDetectionStateChanged(GestureController.OperationType.NONE);
        }
    }

    /**
     * Stop a sensing of gesture
     */
    private void stopSensing() {
        HostAppLog.d(LOG_TAG, "stopSensing");
        synchronized (mDetectorLock) {
            // Zeroed under the lock so no recognition task is adding to the total at the same
            // moment.
            mTimeStamp = 0;
        }
        requestStopGestureDetection();
    }

    /**
     * Stop recognizing of gesture
     */
    private void stopDeepDetector() {
        HostAppLog.d(LOG_TAG, "stopDeepDetector");
        if (mDeepDetector == null) {
            HostAppLog.d(LOG_TAG, "mDeepDetector is null.");
            return;
        }

        synchronized (mDetectorLock) {
            // Set to -1 before the reset, so queued motion tasks that take the lock afterwards
            // drop their samples.
            mDetectorInitType = -1;
            HostAppLog.d(LOG_TAG, "stopDeepDetector deinit");
            mDeepDetector.reset();
        }
    }

    private void requestStopGestureDetection() {
        HostAppLog.d(LOG_TAG, "Post StopGestureDetectionRequest");

        // Posts to mAccessory directly; the result is only logged.
        mAccessory.post(new StopGestureDetectionRequest(new SdicGenericRequestCallback() {
            @Override
            public void onResult(ResultCode resultCode) {
                HostAppLog.d(LOG_TAG, "StopGestureDetectionRequest :" + resultCode);
            }
        }));
    }

    private void requestSetEnableCallGestureControl(final boolean enabled) {
        HostAppLog.d(LOG_TAG, "requestSetEnableCallGestureControl: " + enabled);

        // Sent by enable(), disable(), the no-argument stop and settings changes; the result is
        // only logged.
        mAccessory.post(new SetEnableCallGestureControlRequest(enabled, new SdicGenericRequestCallback() {
            @Override
            public void onResult(ResultCode resultCode) {
                HostAppLog.d(LOG_TAG, "SetEnableCallGestureControlRequest :" + resultCode);
            }
        }));
    }

    private void requestSetEnableMusicGestureControl(final boolean enabled) {
        HostAppLog.d(LOG_TAG, "requestSetEnableMusicGestureControl: " + enabled);

        // Music counterpart of the call-control flag, sent at the same points and with the result
        // only logged.
        mAccessory.post(new SetEnableMusicGestureControlRequest(enabled, new SdicGenericRequestCallback() {
            @Override
            public void onResult(ResultCode resultCode) {
                HostAppLog.d(LOG_TAG, "SetEnableMusicGestureControlRequest :" + resultCode);
            }
        }));
    }

    private MotionDataListener mMotionDataListener = new MotionDataListener() {

        @Override
        public void onSensorData(GestureSample data) {
            handleMotionData(data);
        }
    };

    private void handleMotionData(final GestureSample sensorData) {
        // Logs all six axes, labelled as accelerometer and gyroscope values.
        HostAppLog.d(LOG_TAG, "motion accX:" + sensorData.getAxis0() + " accY:" + sensorData.getAxis1()
                + " accZ:" + sensorData.getAxis2() + " gyrX:" + sensorData.getAxis3()
                + " gyrY:" + sensorData.getAxis4() + " gyrZ:" + sensorData.getAxis5());

        // Dropped before queuing when there is no recognizer.
        if (mDeepDetector == null) {
            HostAppLog.d(LOG_TAG, "mDeepDetector is null.");
            return;
        }

        // Recognition runs on the executor under the lock, so a start or stop cannot re-initialise
        // or reset the recognizer during a recognize call.
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (mDetectorLock) {
                    // -1 covers both stopped and never-initialised, and samples in either state
                    // are thrown away.
                    if (mDetectorInitType == -1) {
                        return;
                    }

                    // Calculates the time stamp by cumulative additions.
                    mTimeStamp += sensorData.getTimeStamp();

                    // Each sample's getTimeStamp is added to the running total: three samples
                    // reporting 10, 10 and 12 reach recognize as 10, 20 and 32.
                    int gestureNum = mDeepDetector.recognize(mTimeStamp, sensorData.getAxis0(),
                            sensorData.getAxis1(), sensorData.getAxis2(), sensorData.getAxis3(),
                            sensorData.getAxis4(), sensorData.getAxis5());

                    GestureController.OperationType opeType = mGestureController.getOperationType();
                    // Results 1 to 4 go to the nod, swing, left and right handlers; 0 and any
                    // other value are ignored.
                    switch (gestureNum) {
                        case 0:
                        default:
                            break;
                        case 1:
                            // GESTURE_TYPE_NOD
                            handleNodEvent(opeType);
                            break;
                        case 2:
                            // GESTURE_TYPE_SWING
                            handleSwingEvent(opeType);
                            break;
                        case 3:
                            // GESTURE_TYPE_LEFT
                            handleLeftEvent(opeType);
                            break;
                        case 4:
                            // GESTURE_TYPE_RIGHT
                            handleRightEvent(opeType);
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void enable() {
        // A second call returns at once, so listeners are never registered twice.
        if (mIsEnabled) {
            return;
        }
        mIsEnabled = true;
        // A new executor on every enable, because disable() shuts the previous one down.
        mExecutorService = Executors.newSingleThreadExecutor();

        mGestureController.registerGestureListener(mGestureListener);
        mGestureController.registerGestureDetectRequestListener(mGestureDetectRequestListener);

        mAccessoryController.registerAccessoryListener(mAccessoryListener);
        // The accessory listener is registered before the last accessory is read, so a change
        // after this point is still picked up by onNewAccessory.
        mAccessory = mAccessoryController.getLastAccessory();
        if (mAccessory != null) {
            mAccessory.registerMessageListener(mAccessoryMessageListener);
        }
        // The accessory starts out with its call and music flags matching the current preferences,
        // whatever kind of accessory it is.
        requestSetEnableCallGestureControl(mHeadGestureSettings.getResponseToIncomingCallPreference());
        requestSetEnableMusicGestureControl(mHeadGestureSettings.getPlayPrevOrNextAudioPreference());

        // Settings and external-state listeners are registered last, once the accessory and
        // executor are ready for the work they start.
        mHeadGestureSettings.registerHeadGestureSettingsListener(mHeadGestureSettingsListener);
        mExternalStateObserverController.registerExternalStateListener(mExternalStateListener);
    }

    @Override
    public void disable() {
        if (!mIsEnabled) {
            return;
        }
        mIsEnabled = false;
        mPendingSet.clear();
        // Stops the current owner and, for an SDIC accessory, turns off its call and music
        // control.
        stopGestureDetection();

        // Already queued tasks still run, but any event submitted afterwards is rejected with
        // RejectedExecutionException.
        mExecutorService.shutdown();
        mGestureController.unregisterGestureListener(mGestureListener);
        mGestureController.unregisterGestureDetectRequestListener(mGestureDetectRequestListener);

        mAccessoryController.unregisterAccessoryListener(mAccessoryListener);
        if (mAccessory != null) {
            mAccessory.unregisterMessageListener(mAccessoryMessageListener);
        }

        if (mDeepDetector != null) {
            // Resets the recognizer directly, without changing mDetectorInitType.
            mDeepDetector.reset();
        }

        // Sent whatever the accessory type, so the accessory ends with call and music gesture
        // control off.
        requestSetEnableCallGestureControl(false);
        requestSetEnableMusicGestureControl(false);

        mHeadGestureSettings.unregisterHeadGestureSettingsListener(mHeadGestureSettingsListener);
        mExternalStateObserverController.unregisterExternalStateListener(mExternalStateListener);
    }
}
