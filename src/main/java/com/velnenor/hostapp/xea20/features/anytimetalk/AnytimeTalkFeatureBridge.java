/*
 * Connects the voice-chat controller to the platform service, head-gesture detection, user
 * settings and audio routing, so the feature can be switched on and off as settings and the
 * accessory change. While enabled, connection events from the voice controller are logged, passed
 * to the base-class handlers, or relayed to platform state listeners. Platform requests such as
 * mute, start or stop talk and readout arrive through a request handler that is installed once the
 * platform has been created. Enable and disable run under the object lock, and the inner processor
 * overrides audio focus and Bluetooth SCO steps on its own handler thread. A separate analytics
 * helper follows the same controller to record talk count, talk time and group size.
 */
package com.velnenor.hostapp.xea20.features.anytimetalk;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.velnenor.anytimetalk.voice.app.InitCallback;
import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.eg.xea20.client.EgfwClientController;
import com.velnenor.eg.xea20.pfservice.anytimetalk.AnytimeTalkService;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestController;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkSettings;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.BaseConnectionEventListener;
import com.velnenor.hdl.features.anytimetalk.voice.bridge.AnytimeTalkBaseFeatureBridge;
import com.velnenor.hdl.features.anytimetalk.voice.sound.SoundType;
import com.velnenor.hdl.features.anytimetalk.voice.ui.animation.TalkingTimerAnimation;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkGroupItem;
import com.velnenor.hdl.features.anytimetalk.voice.utils.SoundTypeUtil;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.analytics.data.ReportData;
import com.velnenor.hostapp.xea20.demomode.DemoModeController;
import com.velnenor.hostapp.xea20.gesture.GestureController;
import com.velnenor.hostapp.xea20.gesture.GestureListener;
import com.velnenor.hostapp.xea20.settings.HeadGestureSettings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnytimeTalkFeatureBridge extends AnytimeTalkBaseFeatureBridge implements AccessoryFeatureBridge {

    /**
     * HostAppLog takes a Class as its tag; the simple name of the same Class also names the
     * processor thread.
     */
    private static final Class<AnytimeTalkFeatureBridge> LOG_TAG = AnytimeTalkFeatureBridge.class;

    /**
     * The processor's isOpenScoNeeded, isCloseScoNeeded, isRequestAudioFocusNeeded and
     * isAbandonAudioFocusNeeded overrides take their own branch when this is true or
     * isXea10Connected() is true. Because isXea10Connected() returns false, this constant alone
     * picks the branch, and with it set to true the base-class decisions are never used.
     */
    private static final boolean IS_HFP_PROFILE_ALWAYS_ON = true;

    private final AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    private final AnytimeTalkRequestController mAnytimeTalkRequestController;
    private final GestureController mGestureController;
    private final EgfwClientController mEgfwClientController;
    private final DemoModeController mDemoModeController;
    private final AccessoryController mAccessoryController;
    private final Context mContext;
    private final AnytimeTalkSettings mAnytimeTalkSettings;
    private final HeadGestureSettings mHeadGestureSettings;
    private final AnytimeTalkAudioFocus mAnytimeTalkAudioFocus;
    private final HandlerThread mAnytimeTalkProcessorThread;
    private final AnytimeTalkProcessor mAnytimeTalkProcessor;
    /**
     * Copy-on-write storage lets the notify loops iterate while the platform registers or
     * unregisters listeners from another thread, without a ConcurrentModificationException.
     * registerStateListener uses addIfAbsent, so the same listener is never called twice for one
     * event.
     */
    private final CopyOnWriteArrayList<AnytimeTalkService.PfsStateListener> mPfsStateListeners
                                                               = new CopyOnWriteArrayList<>();
    /**
     * Null until the platform-created callback assigns it, and set back to null by
     * disconnectPfAnytimeTalkService; readers must handle null.
     */
    private AnytimeTalkService mPfAnytimeTalkService;
    /**
     * Read and written only under the object lock, through enable, disable and the synchronized
     * isEnabled.
     */
    private boolean mIsEnabled;
    /**
     * Volatile because the platform request handler writes it, while isMuteAll() may be read from
     * the processor thread.
     */
    private volatile boolean mIsMuteAll;
    /**
     * Set and cleared by the platform request handler; handleSetMyOnlineState also sets it back to
     * false whenever the own state goes OFFLINE.
     */
    private volatile boolean mIsMuteOnlineSound;
    /**
     * Stays null until the first own talk starts, which is why stopTalkingTimerAnimation checks
     * for null.
     */
    private TalkingTimerAnimation mTalkingTimerAnimation;

    /**
     * Created at field initialisation so the constructor can call mAnalytics.init() before the
     * platform is connected.
     */
    private Analytics mAnalytics = new Analytics();

    /**
     * When the talk-time limit is reached, the own talk is ended through the same stopTalk path as
     * a key release.
     */
    private final TalkingTimerAnimation.TalkingTimerObserver mTalkingTimerObserver
                                           = new TalkingTimerAnimation.TalkingTimerObserver() {
        @Override
        public void onTalkTimeLimit() {
            stopTalk();
        }
    };

    /**
     * Receives controller events only while the bridge is enabled: enable registers it and disable
     * unregisters it.
     */
    private final ConnectionEventListener mConnectionEventListener
                                                  = new ConnectionEventListener() {
        @Override
        public void onAvatarSoundArrived(String roomId, AvatarSound.Type type, String userId) {
            HostAppLog.d(LOG_TAG, "onAvatarSoundArrived " + type);
        }

        @Override
        public void onAvatarSoundReceived(String roomId, String userId, AvatarSound.Type type,
                                          String uuid) {
            HostAppLog.d(LOG_TAG, "onAvatarSoundReceived " + type);

            SoundType soundType = SoundTypeUtil.fromAvatarSoundType(type);
            // The avatar sound type is first mapped to a SoundType. ONLINE_SOUND is played only
            // when no stored avatar sound data exists for this user and type, or when the
            // long-press tutorial is open. OFFLINE_SOUND is always played through the same
            // online-sound path. Swing and nod go to gesture playback, and any other type is
            // dropped.
            switch (soundType) {
                case ONLINE_SOUND:
                    if (!mAnytimeTalkVoiceController.isAvatarSoundDataExist(userId, type)
                            || mAnytimeTalkSettings.isLongPressTutorialOpened()) {
                        playReceivedOnlineSound(roomId, userId, soundType, uuid);
                    }
                    break;
                case OFFLINE_SOUND:
                    playReceivedOnlineSound(roomId, userId, soundType, uuid);
                    break;
                case GESTURE_SWING_SOUND:
                case GESTURE_NOD_SOUND:
                    playReceivedGestureSound(roomId, userId, soundType, uuid);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(String roomId, ConnectionEventListener.ErrorType errorType) {
            HostAppLog.d(LOG_TAG, "onError " + errorType);
        }

        @Override
        public void onExpiredAccessIdRemoved(String roomId, String accessId, int id) {
            HostAppLog.d(LOG_TAG, "onExpiredAccessIdRemoved " + accessId);
            // The numeric id is turned into its decimal string, the same string form that
            // onUserLeft passes to removeUser.
            AnytimeTalkGroupItem.removeUser(String.valueOf(id));
        }

        @Override
        public void onGroupProtected(String roomId) {
            HostAppLog.d(LOG_TAG, "onGroupProtected " + roomId);
        }

        @Override
        public void onGroupUnprotected(String roomId) {
            HostAppLog.d(LOG_TAG, "onGroupUnprotected " + roomId);
        }

        @Override
        public void onMyOnlineStateChanged(String roomId, OnlineState onlineState) {
            // Only ONLINE and OFFLINE reach platform listeners; notifyPfsOnlineState sends nothing
            // for any other state.
            notifyPfsOnlineState(onlineState);
        }

        @Override
        public void onMyTalkStarted(String roomId) {
            HostAppLog.d(LOG_TAG, "onMyTalkStarted");
            // The base-class handler runs first, then platform listeners receive TALK_STARTED. The
            // matching TALK_STOPPED is not sent from onMyTalkStopped; it comes from the processor
            // once the main talk state is back to NOT_TALKING.
            AnytimeTalkFeatureBridge.this.onMyTalkStarted(roomId);
            notifyPfsTalkStarted();
        }

        @Override
        public void onMyTalkStopped(String roomId) {
            HostAppLog.d(LOG_TAG, "onMyTalkStopped");
            AnytimeTalkFeatureBridge.this.onMyTalkStopped(roomId);
        }

        @Override
        public void onTalkError(String roomId, ConnectionEventListener.TalkErrorType talkErrorType,
                                UserInfo userInfo) {
            HostAppLog.d(LOG_TAG, "onTalkError " + talkErrorType);
            // A null userInfo is allowed here and is passed on as a null user id.
            AnytimeTalkFeatureBridge.this.onMyTalkError(roomId, talkErrorType,
                    userInfo != null ? userInfo.getId() : null);
        }

        @Override
        public void onUserFound(String roomId, UserInfo userInfo) {
            HostAppLog.d(LOG_TAG, "onUserFound");
        }

        @Override
        public void onUserLeft(String roomId, String userId) {
            HostAppLog.d(LOG_TAG, "onUserLeft " + userId);
            AnytimeTalkGroupItem.removeUser(userId);
        }

        @Override
        public void onNetworkStateChanged(boolean connected) {
            AnytimeTalkFeatureBridge.this.onNetworkStateChanged(connected);
        }

        @Override
        public void onOnlineStateChanged(String roomId, UserInfo userInfo) {
            HostAppLog.d(LOG_TAG, "onOnlineStateChanged " + userInfo.getId() + " " +
                    userInfo.getOnlineState());
            AnytimeTalkFeatureBridge.this.onOnlineStateChanged(userInfo.getOnlineState(), roomId,
                    userInfo.getId());
        }

        @Override
        public void onTalkStarted(String roomId, UserInfo userInfo) {
            HostAppLog.d(LOG_TAG, "onTalkStarted " + userInfo.getId());
            AnytimeTalkFeatureBridge.this.onTalkStarted(roomId, userInfo.getId());
        }

        @Override
        public void onTalkStopped(String roomId, UserInfo userInfo) {
            HostAppLog.d(LOG_TAG, "onTalkStopped " + userInfo.getId());
            AnytimeTalkFeatureBridge.this.onTalkStopped(roomId, userInfo.getId());
        }
    };

    private final GestureListener mGestureListener = new GestureListener() {
        @Override
        public void onGestureDetectionStateChanged(GestureController.OperationType operationType) {
            // NOP
        }

        @Override
        public void onGestureDetected(GestureController.OperationType operationType,
            GestureController.GestureType gestureType,
            GestureController.GestureType rawGestureType) {

            HostAppLog.d(LOG_TAG, "onGestureDetected(): operationType = "
                    + operationType + " gestureType = "
                    + gestureType + " rawGestureType = "
                    + rawGestureType);

            // Gestures are ignored unless they belong to the ANYTIME_TALK operation and setup is
            // completed.
            if (GestureController.OperationType.ANYTIME_TALK != operationType
                    || !isAnytimeTalkSetupCompleted()) {
                return;
            }

            // Only NOD and SWING send a sound. Any other gesture returns early, so
            // notifyGestureDetected is called only after a sound has actually been sent.
            if (gestureType == GestureController.GestureType.NOD) {
                sendGestureSound(SoundType.GESTURE_NOD_SOUND);
            } else if (gestureType == GestureController.GestureType.SWING) {
                sendGestureSound(SoundType.GESTURE_SWING_SOUND);
            } else {
                return;
            }
            mAnytimeTalkVoiceController.notifyGestureDetected();
        }
    };

    /**
     * Both settings events follow one rule. Turning on enables only when canEnable() passes: the
     * feature is enabled, setup is completed and the last accessory is connected. Turning off
     * always calls disable, which does nothing if the bridge is already disabled.
     */
    private final AnytimeTalkSettings.AnytimeTalkSettingsListener mAnytimeTalkSettingsListener = new
            AnytimeTalkSettings.AnytimeTalkSettingsListener() {
                @Override
                public void onAnytimeTalkFeatureEnabled(boolean enabled) {
                    HostAppLog.d(LOG_TAG, "onAnytimeTalkFeatureEnabled:" + enabled);
                    if (enabled) {
                        if (canEnable()) {
                            enable();
                        }
                    } else {
                        disable();
                    }
                }

                @Override
                public void onAnytimeTalkSetupStateChanged(boolean isCompleted) {
                    HostAppLog.d(LOG_TAG, "onAnytimeTalkSetupStateChanged:" + isCompleted);
                    if (isCompleted) {
                        if (canEnable()) {
                            enable();
                        }
                    } else {
                        disable();
                    }
                    // Analytics clears the stored group member count when setup goes back to
                    // incomplete.
                    mAnalytics.onSetupStateChanged(isCompleted);
                }
            };

    /**
     * Handles requests raised by the request controller on the app side; the constructor registers
     * it and dispose unregisters it.
     */
    private final AnytimeTalkRequestController.RequestEventListener
                                                       mActivityRequestListener
                                               = new AnytimeTalkRequestController
                                                                        .RequestEventListener() {
        @Override
        public void onAbandonAudioFocus(AnytimeTalkRequestController.AudioFocusListener listener) {
            HostAppLog.d(LOG_TAG, "onAbandonAudioFocus");
            abandonAudioFocus(listener);
        }

        @Override
        public void onEnableFeatureBridgeRequest(boolean enabled) {
            HostAppLog.d(LOG_TAG, "onEnableFeatureBridgeRequest");
        }

        @Override
        public void onGestureSoundUpdateRequest(AvatarSound.Type type) {
            // NOP
        }

        @Override
        public void onOnlineSoundUpdateRequest(AvatarSound.Type type) {
            // Sound files are refreshed before sending, so the newly chosen online sound is the
            // one sent.
            updateSoundFiles();
            sendOnlineSound(SoundTypeUtil.fromAvatarSoundType(type));
        }

        @Override
        public void onOnlineUserReadoutRequest() {
            startOnlineUserReadout();
        }

        @Override
        public void onRequestAudioFocus(AnytimeTalkRequestController.AudioFocusListener listener) {
            HostAppLog.d(LOG_TAG, "onRequestAudioFocus");
            requestAudioFocus(listener);
        }

        @Override
        public void onSetMyOnlineStateRequest(OnlineState state) {
            HostAppLog.d(LOG_TAG, "onSetMyOnlineStateRequest: " + state);
        }

        @Override
        public void onStartTalkRequest() {
            HostAppLog.d(LOG_TAG, "onStartTalkRequest");
            // Start and stop are not carried out here; they are only passed to the platform state
            // listeners as onMyTalkStart(true) or onMyTalkStart(false).
            requestPfsStartTalk();
        }

        @Override
        public void onStopTalkRequest() {
            HostAppLog.d(LOG_TAG, "onStopTalkRequest");
            requestPfsStopTalk();
        }
    };

    /**
     * Installed on the platform service by connectPfAnytimeTalkService and removed by
     * disconnectPfAnytimeTalkService.
     */
    private final AnytimeTalkService.RequestHandler mServiceRequestListener
                                               = new AnytimeTalkService.RequestHandler() {
        @Override
        public void mute(boolean isAllMute) {
            HostAppLog.d(LOG_TAG, "AnytimeTalk is muted");
            // An own talk is stopped only when the state is exactly TALKING, and this happens
            // before the speaker is muted. The isAllMute argument is not read, so every mute sets
            // the mute-all flag.
            if (mAnytimeTalkVoiceController.getMyTalkState()
                    .equals(AnytimeTalkVoiceController.TalkState.TALKING)) {
                AnytimeTalkFeatureBridge.this.stopTalk();
            }
            mAnytimeTalkVoiceController.setSpeakerMute(true);
            mIsMuteAll = true;
        }

        @Override
        public void muteOnlineSound() {
            HostAppLog.d(LOG_TAG, "muteOnlineSound");
            mIsMuteOnlineSound = true;
        }

        @Override
        public void registerStateListener(AnytimeTalkService.PfsStateListener listener) {
            // addIfAbsent keeps a second registration of the same listener from adding a duplicate
            // entry.
            mPfsStateListeners.addIfAbsent(listener);
        }

        @Override
        public void requestOnlineUserReadout() {
            HostAppLog.d(LOG_TAG, "requestOnlineUserReadout");
            startOnlineUserReadout();
        }

        @Override
        public void startTalk(AnytimeTalkService.Key key) {
            // The key press is reported to the controller before talking starts, for both short
            // and long presses.
            mAnytimeTalkVoiceController.notifyKeyPressDetected();
            // Example: RIGHT_LONG_PRESS or LEFT_LONG_PRESS gives false. Any other key, including a
            // null key, gives true, because the check is a plain reference comparison.
            boolean isShortPress
                    = (key != AnytimeTalkService.Key.RIGHT_LONG_PRESS
                               && key != AnytimeTalkService.Key.LEFT_LONG_PRESS);
            AnytimeTalkFeatureBridge.this.startTalk(isShortPress);
        }

        @Override
        public void stopTalk() {
            // Reports the key press first, the same as in startTalk, and then runs the outer
            // stopTalk.
            mAnytimeTalkVoiceController.notifyKeyPressDetected();
            AnytimeTalkFeatureBridge.this.stopTalk();
        }

        @Override
        public void unmute() {
            HostAppLog.d(LOG_TAG, "AnytimeTalk is unmuted");
            mAnytimeTalkVoiceController.setSpeakerMute(false);
            mIsMuteAll = false;
            // The speaker is unmuted and the flag is cleared before the base class is asked to
            // resume audio focus.
            resumeAudioFocusOnUnmute();
        }

        @Override
        public void unmuteOnlineSound() {
            HostAppLog.d(LOG_TAG, "unmuteOnlineSound");
            mIsMuteOnlineSound = false;
        }

        @Override
        public void unregisterStateListener(AnytimeTalkService.PfsStateListener listener) {
            if (mPfsStateListeners.contains(listener)) {
                mPfsStateListeners.remove(listener);
            }
        }
    };

    /**
     * Gives the base class the processor built in the constructor, which runs on its own handler
     * thread.
     */
    @Override
    protected AnytimeTalkMessageProcessor getMessageProcessor() {
        return mAnytimeTalkProcessor;
    }

    /**
     * The request and settings listeners are registered first. The processor thread must be
     * started before its looper is read. analytics.init registers its listener here, so analytics
     * follows controller events even while the feature is disabled. The platform service is
     * connected asynchronously last, so the request handler may not be installed when the
     * constructor returns.
     */
    @SuppressWarnings("checkstyle:FinalParameters")
    public AnytimeTalkFeatureBridge(
            AnytimeTalkVoiceController anytimeTalkVoiceController,
            AccessoryController accessoryController,
            Context context) {

        mContext = context;
        mAnytimeTalkVoiceController = anytimeTalkVoiceController;
        // Collaborators are looked up by registered feature name and cast, so each name must map
        // to an object of the cast type.
        mAnytimeTalkRequestController = (AnytimeTalkRequestController) Feature
                .get("hostapp_feature_anytime_talk_voice", mContext);
        mAnytimeTalkRequestController.registerRequestEventListener(mActivityRequestListener);
        mGestureController = (GestureController) Feature
                .get("hostapp_feature_gesture", mContext);
        mEgfwClientController = (EgfwClientController) Feature
                .get("egfw_client", mContext);
        mDemoModeController = (DemoModeController) Feature
                .get("hostapp_feature_demo_mode_controller", mContext);
        mAccessoryController = accessoryController;

        mAnytimeTalkSettings = new AnytimeTalkSettings(mContext);
        mAnytimeTalkSettings.registerAnytimeTalkSettingsListener(mAnytimeTalkSettingsListener);
        mHeadGestureSettings = new HeadGestureSettings(mContext);
        mAnytimeTalkAudioFocus = new AnytimeTalkAudioFocus(mContext);

        // getLooper returns null when the thread is not alive, so start() must run before the
        // processor is built.
        mAnytimeTalkProcessorThread = new HandlerThread(LOG_TAG.getSimpleName());
        mAnytimeTalkProcessorThread.start();
        mAnytimeTalkProcessor = new AnytimeTalkProcessor(context, anytimeTalkVoiceController,
                mAnytimeTalkProcessorThread.getLooper(), isXea10Connected());

        mAnalytics.init();
        connectPfAnytimeTalkService();
    }

    private void connectPfAnytimeTalkService() {
        // The callback runs only once the platform exists; the request handler is installed on the
        // service it finds then.
        mEgfwClientController.waitCreatePlatform(new EgfwClientController.PlatformCallback() {
            @Override
            public void onCreated() {
                mPfAnytimeTalkService = mEgfwClientController.findRegisteredPlatformService(
                                                                               AnytimeTalkService
                                                                               .class);
                mPfAnytimeTalkService.setRequestHandler(mServiceRequestListener);
            }
        });
    }

    /**
     * The handler is cleared on the service before the reference is dropped, so the service stops
     * sending requests to this bridge.
     */
    private void disconnectPfAnytimeTalkService() {
        if (mPfAnytimeTalkService != null) {
            mPfAnytimeTalkService.setRequestHandler(null);
            mPfAnytimeTalkService = null;
        }
    }

    /**
     * Returns an empty string when no genre is stored; shouldStartGestureDetection treats that as
     * gestures not being set up.
     */
    private String getGestureSoundGenre() {
        SharedPreferences sharedPreferences
                = PreferenceManager.getDefaultSharedPreferences(mContext);
        return sharedPreferences.getString(
                mContext.getString(R.string.anytime_talk_avatar_sound_genre_pref_key), "");
    }

    private boolean isAnytimeTalkSetupCompleted() {
        return mAnytimeTalkSettings.isAnytimeTalkSetupCompleted();
    }

    /**
     * Returns false, so the Xea10 test in the processor's isXxxNeeded methods never decides the
     * branch.
     */
    private boolean isXea10Connected() {
        return false;
    }

    /**
     * The state is checked once for each listener inside the loop. Any state other than ONLINE or
     * OFFLINE reaches no listener.
     */
    private void notifyPfsOnlineState(OnlineState onlineState) {
        HostAppLog.d(LOG_TAG, "notifyPfsOnlineState: " + onlineState);
        for (AnytimeTalkService.PfsStateListener listener : mPfsStateListeners) {
            if (onlineState == OnlineState.ONLINE) {
                listener.onMyOnlineStateChanged(AnytimeTalkService.PfsOnlineState.ON_LINE);
            } else if (onlineState == OnlineState.OFFLINE) {
                listener.onMyOnlineStateChanged(AnytimeTalkService.PfsOnlineState.OFF_LINE);
            }
        }
    }

    private void notifyPfsTalkStarted() {
        HostAppLog.d(LOG_TAG, "notifyPfsTalkStarted");
        for (AnytimeTalkService.PfsStateListener listener : mPfsStateListeners) {
            listener.onMyTalkStateChanged(AnytimeTalkService.PfsTalkState.TALK_STARTED);
        }
    }

    private void notifyPfsTalkStopped() {
        HostAppLog.d(LOG_TAG, "notifyPfsTalkStopped");
        for (AnytimeTalkService.PfsStateListener listener : mPfsStateListeners) {
            listener.onMyTalkStateChanged(AnytimeTalkService.PfsTalkState.TALK_STOPPED);
        }
    }

    private void requestPfsStartTalk() {
        HostAppLog.d(LOG_TAG, "requestPfsStartTalk");
        // A start request goes to listeners only when the own talk state is NOT_TALKING; in any
        // other state it is logged and dropped. Stop requests are always forwarded.
        if (mAnytimeTalkVoiceController.getMyTalkState() != AnytimeTalkVoiceController.TalkState
                .NOT_TALKING) {
            HostAppLog.d(LOG_TAG, "Failed to requestPfsStartTalk");
            return;
        }
        for (AnytimeTalkService.PfsStateListener listener : mPfsStateListeners) {
            listener.onMyTalkStart(true);
        }
    }

    private void requestPfsStopTalk() {
        HostAppLog.d(LOG_TAG, "requestPfsStopTalk");
        for (AnytimeTalkService.PfsStateListener listener : mPfsStateListeners) {
            listener.onMyTalkStart(false);
        }
    }

    /**
     * Returns true only when the head-gesture response preference is on and a genre is stored. For
     * the CUSTOM genre, at least one of the GOOD or BAD custom sounds must also exist. Example:
     * CUSTOM with only BAD present gives true, while CUSTOM with neither present gives false.
     */
    private boolean shouldStartGestureDetection() {

        if (!mHeadGestureSettings.getResponseToAnytimeTalkPreference()
                || getGestureSoundGenre().isEmpty()) {
            HostAppLog.d(LOG_TAG, "shouldStartGestureDetection: gesture setting is not set");
            return false;
        }

        if (getGestureSoundGenre().equals(AvatarSound.Setting.CUSTOM)
                && !mAnytimeTalkVoiceController.customAvatarSoundExist(AvatarSound.Type.GOOD)
                && !mAnytimeTalkVoiceController.customAvatarSoundExist(AvatarSound.Type.BAD)) {
            HostAppLog.d(LOG_TAG, "shouldStartGestureDetection: custom sound is not exist");
            return false;
        }
        return true;
    }

    private void startGestureDetect() {
        if (!shouldStartGestureDetection()) {
            return;
        }

        // Gesture detection is requested for the ANYTIME_TALK operation, which is the only type
        // mGestureListener acts on.
        mGestureController.requestGestureDetect(true, GestureController.OperationType
                .ANYTIME_TALK);
    }

    private void startTalkingTimerAnimation() {
        // The shared timer instance is fetched again for each talk, and the observer is set before
        // start, so reaching the limit in this talk calls stopTalk.
        mTalkingTimerAnimation = TalkingTimerAnimation.getInstance(mContext);
        mTalkingTimerAnimation.setTalkingTimeObserver(mTalkingTimerObserver);
        mTalkingTimerAnimation.start();
    }

    private void stopGestureDetect() {
        // Called without a guard: a stop is sent even when detection was never started.
        mGestureController.requestGestureDetect(false, GestureController.OperationType
                .ANYTIME_TALK);
    }

    private void stopTalkingTimerAnimation() {
        if (mTalkingTimerAnimation != null) {
            mTalkingTimerAnimation.stop();
        }
    }

    /**
     * All three conditions must hold. getLastAccessory() is used directly, so it must return an
     * accessory.
     */
    public boolean canEnable() {
        return mAnytimeTalkSettings.isAnytimeTalkEnabled()
                   && mAnytimeTalkSettings.isAnytimeTalkSetupCompleted()
                   && mAccessoryController.getLastAccessory().isConnected();

    }

    @Override
    public void disable() {
        // Listeners are removed first so no further controller or gesture events arrive. The flag
        // is cleared before going OFFLINE, so the processor's handleSetMyOnlineState sees the
        // bridge as disabled and tells platform listeners OFFLINE itself; the connection listener
        // that would otherwise relay it is already gone. Analytics then adds any pending talk
        // time.
        synchronized (this) {
            HostAppLog.d(LOG_TAG, "disable");
            if (isEnabled()) {
                mGestureController.unregisterGestureListener(mGestureListener);
                mAnytimeTalkVoiceController.setStateProvider(null);
                mAnytimeTalkVoiceController.unregisterConnectionEventListener(
                        mConnectionEventListener);
                mIsEnabled = false;
                setMyOnlineState(OnlineState.OFFLINE);
                stopGestureDetect();
                mAnalytics.onDisable();
            }
        }
    }

    /**
     * Disables while the processor thread is still running, then quits the thread and releases the
     * processor and all listeners. It is not synchronized, so it relies on disable's own locking.
     */
    public void dispose() {
        HostAppLog.d(LOG_TAG, "dispose()");
        if (isEnabled()) {
            disable();
        }

        mAnytimeTalkProcessorThread.quit();
        mAnytimeTalkProcessor.dispose();
        mAnytimeTalkRequestController.unregisterRequestEventListener(mActivityRequestListener);
        mAnytimeTalkSettings.unregisterAnytimeTalkSettingsListener(mAnytimeTalkSettingsListener);
        mAnalytics.dispose();
    }

    @Override
    public void enable() {
        synchronized (this) {
            HostAppLog.d(LOG_TAG, "enable");
            // The state provider and listeners are set before going online, so the first events
            // after going online are received.
            if (!isEnabled()) {

                // Handle occurred API error
                if (mAnytimeTalkVoiceController.handleExternalApiErrorIfNeeded()) {
                    HostAppLog.d(LOG_TAG, "AnytimeTalk may not work by API error");
                }

                mAnytimeTalkVoiceController.setStateProvider(new StateProviderImpl(mContext));
                mAnytimeTalkVoiceController.registerConnectionEventListener(mConnectionEventListener);
                mGestureController.registerGestureListener(mGestureListener);
                mIsEnabled = true;

                // Goes ONLINE at once if the controller is already initialized. Otherwise it runs
                // init, and the callback runs onInit and then goes ONLINE for any result type,
                // including failures.
                if (mAnytimeTalkVoiceController.isInitialized()) {
                    setMyOnlineState(OnlineState.ONLINE);
                } else {
                    mAnytimeTalkVoiceController.init(new InitCallback() {
                        @Override
                        public void onResult(InitCallback.ResultType result) {
                            onInit();
                            setMyOnlineState(OnlineState.ONLINE);
                        }
                    });
                }

                // Sound files are refreshed on every enable, after the online request is issued;
                // analytics then clears any stale talk start time.
                updateSoundFiles();

                mAnalytics.onEnable();
            }
        }
    }

    /**
     * When the object is collected, the settings listener is unregistered and the platform handler
     * is cleared, the same steps dispose and disconnect take.
     */
    @Override
    protected void finalize() throws Throwable {
        mAnytimeTalkSettings.unregisterAnytimeTalkSettingsListener(mAnytimeTalkSettingsListener);
        disconnectPfAnytimeTalkService();

        super.finalize();
    }

    /**
     * Base-class hook; it reports the bridge's enabled flag under the object lock.
     */
    @Override
    protected boolean isAnytimeTalkEnabled() {
        return isEnabled();
    }

    /**
     * Passes the setting through, the same check the online-sound filter uses.
     */
    @Override
    protected boolean isLongPressTutorialOpened() {
        return mAnytimeTalkSettings.isLongPressTutorialOpened();
    }

    /**
     * Base-class hook that reflects the flag set by mute and unmute on the platform side.
     */
    @Override
    protected boolean isMuteAll() {
        return mIsMuteAll;
    }
    @Override
    protected boolean isMuteOnlineSound() {
        return mIsMuteOnlineSound;
    }

    /**
     * Synchronized so readers see the value that enable and disable write under the same lock.
     */
    public synchronized boolean isEnabled() {
        return mIsEnabled;
    }

    /**
     * Runs the base message handling on the dedicated looper. It adds Bluetooth SCO control,
     * demo-mode speakerphone, timer and gesture start and stop, and platform talk-state notices.
     */
    private class AnytimeTalkProcessor
            extends AnytimeTalkBaseFeatureBridge.AnytimeTalkMessageProcessor {

        private final BluetoothScoManager mBluetoothScoManager;

        private AnytimeTalkProcessor(Context context,
                                     AnytimeTalkVoiceController anytimeTalkVoiceController,
                                     Looper looper, boolean isXea10Connected) {
            super(context, anytimeTalkVoiceController, looper, isXea10Connected);
            // Registers an extra sound file creator with the base sound manager, in addition to
            // the SCO manager created here.
            mBluetoothScoManager = new BluetoothScoManager(context);

            getSoundManager().addSoundFileCreator(new SonySoundFileCreator(context));
        }

        /**
         * Off by default. When it is on, requestAudioFocus and abandonAudioFocus skip every focus
         * step, but SCO is still opened and closed.
         */
        private boolean isAutoReplyEnabled() {
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(mContext);
            return sharedPreferences.getBoolean(mContext.getString(R.string
                            .pref_key_anytime_talk_is_auto_reply_on),
                    false);
        }

        private boolean isHfpProfileAlwaysOn() {
            return IS_HFP_PROFILE_ALWAYS_ON;
        }

        /**
         * Each preference is off by default and only ever turns an option on; none of these
         * branches turns an option back off.
         */
        private void setDebugParameters() {
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(mContext);

            // My Talk
            if (sharedPreferences.getBoolean(mContext
                            .getString(R.string.pref_key_anytime_talk_is_my_talk_record_on),
                    false)) {
                mAnytimeTalkVoiceController.setMyTalkRecordForDebug(true);
                mAnytimeTalkVoiceController.setMyTalkRecordMaxFileSize(5);
            }

            // Received Talk
            if (sharedPreferences.getBoolean(mContext
                            .getString(R.string.pref_key_anytime_talk_is_received_talk_record_on),
                    false)) {
                mAnytimeTalkVoiceController.setReceivedTalkRecordForDebug(true);
                mAnytimeTalkVoiceController.setMyTalkRecordMaxFileSize(5);
            }

            // Turn server
            if (sharedPreferences.getBoolean(mContext
                            .getString(R.string.pref_key_anytime_talk_turn_over_tcp_only),
                    false)) {
                mAnytimeTalkVoiceController.setTurnOverTcpOnly(true);
            }
            if (sharedPreferences.getBoolean(mContext
                            .getString(R.string.pref_key_anytime_talk_turn_all_country_enabled),
                    false)) {
                mAnytimeTalkVoiceController.setTurnAllCountryEnabled(true);
            }

            // Icepolicy
            if (sharedPreferences.getBoolean(mContext
                            .getString(R.string.pref_key_anytime_talk_rtc_ice_transport_policy_relay),
                    false)) {
                mAnytimeTalkVoiceController.setRtcIceTransportPolicyRelay(true);
            }

            // Connection type
            if (sharedPreferences.getBoolean(mContext
                            .getString(R.string.pref_key_anytime_talk_show_toast_for_candidate_type),
                    false)) {
                mAnytimeTalkVoiceController.setShowToastForCandidateTypeEnabled(true);
            }

            // TURN sever credential
            if (sharedPreferences.getBoolean(mContext
                            .getString(R.string.pref_key_anytime_talk_always_refresh_nw_token),
                    false)) {
                mAnytimeTalkVoiceController.setAlwaysRefreshNwTokenEnabled(true);
            }
        }

        /**
         * Used only in demo mode, where the phone speaker stands in for the SCO link.
         */
        private void setSpeakerphoneOn(boolean isOn) {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context
                    .AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(isOn);
        }

        /**
         * Empty hooks, called before a received talk starts and after it stops.
         */
        private void startAutoReply() {
            // NOP
        }

        private void stopAutoReply() {
            // NOP
        }

        /**
         * SCO is always closed first; focus is released from the base class and from the local
         * focus helper only when auto reply is off.
         */
        @Override
        protected void abandonAudioFocus() {
            closeSco();
            if (!isAutoReplyEnabled()) {
                super.abandonAudioFocus();
                mAnytimeTalkAudioFocus.abandonAudioFocus();
            }
        }

        @Override
        protected void closeSco() {
            // In demo mode the speakerphone is switched off. SCO is stopped, and the base closeSco
            // is called, only if SCO was started.
            if (mDemoModeController.isDemoMode()) {
                setSpeakerphoneOn(false);
            }
            if (mBluetoothScoManager.isScoStarted()) {
                super.closeSco();
                mBluetoothScoManager.stopSco();
            }
        }

        @Override
        protected String getPfsTalkStateString() {
            // The field is copied to a local first, so the null check and the call use the same
            // reference. The result is an empty string when there is no service or no state.
            AnytimeTalkService service = mPfAnytimeTalkService;
            if (service != null) {
                AnytimeTalkService.PfsTalkState state = service.getMyTalkState();
                if (state != null) {
                    return state.toString();
                }
            }
            return "";
        }

        @Override
        protected void handleOnInit() {
            super.handleOnInit();
        }

        /**
         * The base handling runs first. The timer and gesture detection start only if the main
         * talk state has become TALKING.
         */
        @Override
        protected void handleOnMyTalkStarted(String targetId) {
            super.handleOnMyTalkStarted(targetId);
            if (getMyTalkMainState().equals(AnytimeTalkVoiceController.TalkState.TALKING)) {
                startTalkingTimerAnimation();
                startGestureDetect();
            }
        }

        /**
         * Platform TALK_STOPPED, the timer stop and the gesture stop happen only once the main
         * state is NOT_TALKING; other states keep all three running.
         */
        @Override
        protected void handleOnMyTalkStopped(String targetId) {
            super.handleOnMyTalkStopped(targetId);
            if (getMyTalkMainState().equals(AnytimeTalkVoiceController.TalkState.NOT_TALKING)) {
                notifyPfsTalkStopped();
                stopTalkingTimerAnimation();
                stopGestureDetect();
            }
        }

        /**
         * Auto reply starts before the base handling and stops after it, so it wraps the whole
         * received talk.
         */
        @Override
        protected void handleOnTalkStarted(TalkParam talkParam) {
            startAutoReply();
            super.handleOnTalkStarted(talkParam);
        }

        @Override
        protected void handleOnTalkStopped(TalkParam talkParam) {
            super.handleOnTalkStopped(talkParam);
            stopAutoReply();
        }

        @Override
        protected void handleSetMyOnlineState(OnlineState onlineState) {
            // Ignored until the controller is initialized; enable issues ONLINE only after init
            // has completed.
            if (!mAnytimeTalkVoiceController.isInitialized()) {
                HostAppLog.e(LOG_TAG, "[ERROR] handleSetOnlineState : Controller not initialized");
                return;
            }

            // Going OFFLINE stops gesture detection and clears the online-sound mute, so the next
            // session starts unmuted.
            if (onlineState == OnlineState.OFFLINE) {
                stopGestureDetect();

                // Reset
                mIsMuteOnlineSound = false;
            }

            super.handleSetMyOnlineState(onlineState);

            // Platform listeners are notified here only when the bridge is disabled, because while
            // enabled the connection listener relays the change.
            if (!AnytimeTalkFeatureBridge.this.isEnabled() && onlineState == OnlineState.OFFLINE) {
                notifyPfsOnlineState(OnlineState.OFFLINE);
            }
        }

        @Override
        protected boolean handleStartTalk(boolean isShortPress) {
            // When the base class does not start a talk, listeners receive TALK_STOPPED anyway, so
            // they still get a stop state.
            boolean isTalkStarted = super.handleStartTalk(isShortPress);
            if (!isTalkStarted) {
                notifyPfsTalkStopped();
            }
            return isTalkStarted;
        }

        @Override
        protected boolean isAbandonAudioFocusNeeded() {
            // With IS_HFP_PROFILE_ALWAYS_ON true, focus is abandoned exactly when SCO should
            // close.
            if (AnytimeTalkFeatureBridge.this.isXea10Connected() || isHfpProfileAlwaysOn()) {
                return isCloseScoNeeded();
            } else {
                return super.isAbandonAudioFocusNeeded();
            }
        }

        @Override
        protected boolean isCloseScoNeeded() {
            // Example with the constant true: SCO closes only when both isScoSetupPossible() and
            // isAudioFocusSetupPossible() return true; if either is false, SCO is kept and focus
            // is not abandoned.
            if (AnytimeTalkFeatureBridge.this.isXea10Connected() || isHfpProfileAlwaysOn()) {
                return isScoSetupPossible() && isAudioFocusSetupPossible();
            } else {
                return super.isCloseScoNeeded();
            }
        }

        @Override
        protected boolean isOpenScoNeeded() {
            // With the constant true this always returns true, so SCO is opened for every talk.
            if (AnytimeTalkFeatureBridge.this.isXea10Connected() || isHfpProfileAlwaysOn()) {
                return true;
            } else {
                return super.isOpenScoNeeded();
            }
        }

        @Override
        protected boolean isRequestAudioFocusNeeded() {
            // With the constant true this returns isOpenScoNeeded(), which is true, so focus is
            // always requested.
            if (AnytimeTalkFeatureBridge.this.isXea10Connected() || isHfpProfileAlwaysOn()) {
                return isOpenScoNeeded();
            } else {
                return super.isRequestAudioFocusNeeded();
            }
        }

        @Override
        protected boolean openSco() {
            // Demo mode switches the speakerphone on instead of using SCO and reports success.
            // Otherwise SCO starts only if not already started and startSco's result is returned;
            // an SCO link that is already started counts as success.
            if (mDemoModeController.isDemoMode()) {
                setSpeakerphoneOn(true);
                return true;
            } else {
                if (!mBluetoothScoManager.isScoStarted()) {
                    super.openSco();
                    return mBluetoothScoManager.startSco();
                } else {
                    return true;
                }
            }
        }

        @Override
        protected boolean requestAudioFocus() {
            // Focus is requested only when auto reply is off. The result comes from openSco alone,
            // so success depends on SCO rather than on focus.
            if (!isAutoReplyEnabled()) {
                super.requestAudioFocus();
                mAnytimeTalkAudioFocus.requestAudioFocus();
            }
            return openSco();
        }



    }

    /**
     * Listens to the voice controller from construction until dispose, separately from enable and
     * disable. mMyTalkingStartTime is 0 whenever no own talk time is pending.
     */
    private class Analytics {
        private long mMyTalkingStartTime = 0;
        private final BaseConnectionEventListener mConnectionEventListener =
                new BaseConnectionEventListener() {
                    @Override
                    public void onMyOnlineStateChanged(String roomId, OnlineState onlineState) {
                        // Any state other than ONLINE is treated as offline: pending talk time is
                        // recorded and cleared.
                        if (onlineState == OnlineState.ONLINE) {
                            mAnalytics.online(roomId);
                        } else {
                            mAnalytics.offline();
                        }
                    }

                    @Override
                    public void onMyTalkStarted(String roomId) {
                        mAnalytics.onMyTalkStarted();
                    }

                    @Override
                    public void onMyTalkStopped(String roomId) {
                        mAnalytics.onMyTalkStopped();
                    }

                    @Override
                    public void onUserFound(String roomId, UserInfo userInfo) {
                        mAnalytics.onUserFound(roomId, userInfo);
                    }

                    @Override
                    public void onUserLeft(String roomId, String userId) {
                        mAnalytics.onUserLeft(roomId, userId);
                    }
                };

        private void online(String roomId) {
            HostAppLog.d(LOG_TAG, "Analytics online");
            reportGroupMemberCount(roomId);
        }

        private void offline() {
            HostAppLog.d(LOG_TAG, "Analytics offline");
            reportMyTalkTime();
            reset();
        }

        private void onEnable() {
            HostAppLog.d(LOG_TAG, "Analytics onEnable");
            reset();
        }

        private void onDisable() {
            HostAppLog.d(LOG_TAG, "Analytics onDisable");
            reportMyTalkTime();
            reset();
        }

        private void onUserFound(String roomId, UserInfo userInfo) {
            HostAppLog.d(LOG_TAG, "Analytics onUserFound");
            reportGroupMemberCount(roomId);
        }

        private void onUserLeft(String roomId, String userId) {
            HostAppLog.d(LOG_TAG, "Analytics onUserLeft");
            // The count is cleared when the own user info or id is missing, or when the user who
            // left is this user; otherwise the remaining members are counted again.
            UserInfo myUserInfo = mAnytimeTalkVoiceController.getMyUserInfo(roomId);
            if (myUserInfo == null || myUserInfo.getId() == null) {
                clearGroupMemberCount();
            } else if (myUserInfo.getId().equals(userId)) {
                clearGroupMemberCount();
            } else {
                reportGroupMemberCount(roomId);
            }
        }

        private void onSetupStateChanged(boolean isCompleted) {
            HostAppLog.d(LOG_TAG, "Analytics onSetupStateChanged");
            if (!isCompleted) {
                clearGroupMemberCount();
            }
        }

        private void onMyTalkStarted() {
            HostAppLog.d(LOG_TAG, "Analytics onMyTalkStarted");
            // Stores wall-clock start time and increments the talk count at once; the duration is
            // added later.
            mMyTalkingStartTime = System.currentTimeMillis();
            reportMyTalkCount();
        }

        private void onMyTalkStopped() {
            HostAppLog.d(LOG_TAG, "Analytics onMyTalkStopped");
            reportMyTalkTime();
        }

        private void clearGroupMemberCount() {
            HostAppLog.d(LOG_TAG, "Analytics clearGroupMemberCount");
            // Stores 0 as the member count, the same value used for leaving the group or undoing
            // setup.
            ReportData.setAnytimeTalkGroupMemberCount(mContext, 0);
        }

        private void reset() {
            mMyTalkingStartTime = 0;
        }

        private void reportGroupMemberCount(String roomId) {
            List<UserInfo> users = mAnytimeTalkVoiceController.getGroupUsers(roomId);
            // A null list leaves the previously stored count as it was.
            if (users == null) {
                HostAppLog.d(LOG_TAG, "Analytics reportGroupMemberCount user list is null");
                return;
            }
            int count = users.size();
            HostAppLog.d(LOG_TAG, "Analytics reportGroupMemberCount count=" + count);
            ReportData.setAnytimeTalkGroupMemberCount(mContext, count);
        }

        private void reportMyTalkCount() {
            ReportData.addAnytimeTalkMyTalkCount(mContext);
        }

        private void reportMyTalkTime() {
            // Example: a talk starting at 10,000 ms and stopping at 13,500 ms adds 3,500 ms. The
            // start time is then reset to 0, so a later offline or disable event does not add it
            // twice.
            if (mMyTalkingStartTime == 0) {
                return;
            }
            long time = System.currentTimeMillis() - mMyTalkingStartTime;
            ReportData.addAnytimeTalkMyTalkTime(mContext, time);
            mMyTalkingStartTime = 0;
        }

        private void init() {
            // Registers on the outer controller under a separate listener, so analytics events
            // arrive even while the bridge's own listener is not registered.
            AnytimeTalkFeatureBridge.this.mAnytimeTalkVoiceController
                           .registerConnectionEventListener(mConnectionEventListener);
        }

        private void dispose() {
            // Called from dispose; it removes only the analytics listener, not the bridge's
            // connection listener.
            AnytimeTalkFeatureBridge.this.mAnytimeTalkVoiceController
                           .unregisterConnectionEventListener(mConnectionEventListener);
        }
    }
}
