package com.velnenor.hdl.features.anytimetalk.voice.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestController;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.sound.SoundListener;
import com.velnenor.hdl.features.anytimetalk.voice.sound.SoundManager;
import com.velnenor.hdl.features.anytimetalk.voice.sound.SoundType;
import com.velnenor.hdl.features.anytimetalk.voice.utils.ExtraLabelUtil;
import com.velnenor.hdl.features.anytimetalk.voice.utils.PermissionUtil;
import com.velnenor.hdl.features.anytimetalk.voice.utils.SoundTypeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Each entry point wraps its arguments in a message for the subclass's processor. All decisions
 * happen later on that processor's looper, in the order the messages arrive.
 */
public abstract class AnytimeTalkBaseFeatureBridge {

    private static final int MUSIC_START_DELAY_TIME_MILLIS = 800;
    private static final Class<AnytimeTalkBaseFeatureBridge> LOG_TAG
            = AnytimeTalkBaseFeatureBridge.class;
    /**
     * onError and onStopped go through onCompletion, so every way a sound can end posts exactly
     * one MSG_ON_PLAYING_SOUND_STOPPED.
     */
    private final SoundListener mSoundListener = new SoundListener() {
        @Override
        public void onCompletion(SoundType soundType) {
            HostAppLog.d(LOG_TAG, "SoundPlayListener.onCompletion : " + soundType);
            onPlayingSoundStopped(soundType);
        }

        @Override
        public void onError(SoundType soundType) {
            HostAppLog.d(LOG_TAG, "SoundPlayListener.onError");
            onCompletion(soundType);
        }

        @Override
        public void onStopped(SoundType soundType) {
            HostAppLog.d(LOG_TAG, "SoundPlayListener.onStopped");
            onCompletion(soundType);
        }
    };

    protected AnytimeTalkBaseFeatureBridge() {
    }

    /**
     * The stop is posted to the processor's looper, so the counter and focus state are changed
     * only on that thread.
     */
    private void onPlayingSoundStopped(SoundType soundType) {
        Message message = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor
                .MSG_ON_PLAYING_SOUND_STOPPED, soundType);
        getMessageProcessor().sendMessage(message);
    }

    /**
     * Check whether Anytime talk is enabled or not.
     *
     * @return true if anytime talk is enabled, otherwise false
     */
    protected abstract boolean isAnytimeTalkEnabled();

    /**
     * Check whether long press tutorial opened or not.
     *
     * @return true if long press tutorial is opened, otherwise false
     */
    protected abstract boolean isLongPressTutorialOpened();

    /**
     * Check whether mute all is enabled or not.
     *
     * @return true if all sounds are muted, otherwise false
     */
    protected abstract boolean isMuteAll();

    /**
     * Check whether mute online sound is enabled or not.
     *
     * @return true if online sounds are muted, otherwise false
     */
    protected abstract boolean isMuteOnlineSound();

    /**
     * Method for feature bridge to call when abandon {@link
     * android.media.AudioManager#abandonAudioFocus}.
     *
     * @param audioFocusListener {@link
     *         com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestController
     *         .AudioFocusListener}
     */
    protected void abandonAudioFocus(AnytimeTalkRequestController.AudioFocusListener
            audioFocusListener) {
        Message message = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor
                .MSG_ABANDON_AUDIO_FOCUS, audioFocusListener);
        getMessageProcessor().sendMessage(message);
    }

    /**
     * Get the message processor. Each feature should return unique message processor object.
     *
     * @return unique message processor
     */
    protected abstract AnytimeTalkMessageProcessor getMessageProcessor();

    /**
     * Method for feature bridge to call when initialize AnytimeTalk Voice.
     */
    protected void onInit() {
        Message message = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor
                .MSG_ON_INIT);
        getMessageProcessor().sendMessage(message);
    }

    /**
     * Method for feature bridge to call when receive error during my talk state (e.g. target user
     * disconnected).
     *
     * @param groupId a group id
     * @param errorType an error type of a talk
     */
    protected void onMyTalkError(String groupId,
            ConnectionEventListener.TalkErrorType errorType, String userId) {
        Message message = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor
                .MSG_ON_MY_TALK_ERROR, new TalkErrorParam(groupId, userId, errorType));
        getMessageProcessor().sendMessage(message);
    }

    /**
     * Method for feature bridge to call when myTalk is started.
     *
     * @param groupId a group id
     */
    protected void onMyTalkStarted(String groupId) {
        Message message = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor
                .MSG_ON_MY_TALK_STARTED, groupId);
        // A start that is still queued is dropped once the talk has actually started, so a
        // repeated tap cannot issue a second startTalk.
        getMessageProcessor().removeMessages(AnytimeTalkMessageProcessor.MSG_START_TALK);
        getMessageProcessor().sendMessage(message);
    }

    /**
     * Method for feature bridge to call when myTalk is stopped.
     *
     * @param groupId a group id
     */
    protected void onMyTalkStopped(String groupId) {
        Message message = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor
                .MSG_ON_MY_TALK_STOPPED, groupId);
        getMessageProcessor().sendMessage(message);
    }

    /**
     * Method for feature bridge to call when network state was changed.
     *
     * @param connected state of network, if true network is connected, if false not connected.
     */
    protected void onNetworkStateChanged(boolean connected) {
        Message message = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor
                .MSG_ON_NETWORK_STATE_CHANGED, connected);
        getMessageProcessor().sendMessage(message);
    }

    /**
     * Method for feature bridge to call when Online state was changed.
     *
     * @param onlineState online state
     * @param groupId group id
     * @param userId user id whose online state was changed
     */
    protected void onOnlineStateChanged(OnlineState onlineState, String groupId,
            String userId) {
        Message message = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor
                .MSG_ON_ONLINE_STATE_CHANGED, new OnlineParam(onlineState, groupId, userId));
        getMessageProcessor().sendMessage(message);
    }

    /**
     * Method for feature bridge to call when somebody start talk to your group.
     *
     * @param groupId a group id
     */
    protected void onTalkStarted(String groupId, String userId) {
        Message message = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor
                .MSG_ON_TALK_STARTED, new TalkParam(groupId, userId));
        getMessageProcessor().sendMessage(message);
    }

    /**
     * Method for feature bridge to call when somebody stop talk to your group.
     *
     * @param groupId a group id
     */
    protected void onTalkStopped(String groupId, String userId) {
        Message message = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor
                .MSG_ON_TALK_STOPPED, new TalkParam(groupId, userId));
        getMessageProcessor().sendMessage(message);
    }

    /**
     * Method for feature bridge to call when receive an avatar sound message.
     * Generate and play voice message based on received user id and sound type.
     *
     * @param groupId group id of received message
     * @param userId user id of received message
     * @param soundType sound type of received message
     * @param extraLabel label maps to extra label of the received message
     */
    protected void playReceivedGestureSound(String groupId, String userId,
            SoundType soundType, String extraLabel) {
        Message message = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor
                .MSG_PLAY_RECEIVED_GESTURE_SOUND, new ReceivedSoundParam(groupId, userId,
                soundType, extraLabel));
        getMessageProcessor().sendMessage(message);
    }

    /**
     * Method for feature bridge to call when receive an avatar sound message.
     * Generate and play voice message based on received user id and sound type.
     *
     * @param groupId group id of received message
     * @param userId user id of received message
     * @param soundType sound type of received message
     * @param extraLabel label maps to extra label of the received message
     */
    protected void playReceivedOnlineSound(String groupId, String userId, SoundType soundType,
            String extraLabel) {
        Message message = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor
                .MSG_PLAY_RECEIVED_ONLINE_SOUND, new ReceivedSoundParam(groupId, userId, soundType,
                extraLabel));
        getMessageProcessor().sendMessage(message);
    }

    /**
     * Method for feature bridge to call when request {@link
     * android.media.AudioManager#requestAudioFocus}.
     *
     * @param audioFocusListener {@link
     *         com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestController
     *         .AudioFocusListener}
     */
    protected void requestAudioFocus(AnytimeTalkRequestController.AudioFocusListener
            audioFocusListener) {
        Message message = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor
                .MSG_REQUEST_AUDIO_FOCUS, audioFocusListener);
        getMessageProcessor().sendMessage(message);
    }

    /**
     * Method for feature bridge to call when audio focus state should be resumed on unmute. Audio
     * focus is requested again if another user is talking.
     */
    protected void resumeAudioFocusOnUnmute() {
        Message message = getMessageProcessor().obtainMessage(
                AnytimeTalkMessageProcessor.MSG_RESUME_AUDIO_FOCUS_ON_UNMUTE);
        getMessageProcessor().sendMessage(message);
    }

    /**
     * Method for feature bridge to call when send a gesture sound message.
     *
     * @param soundType sound type for gesture
     */
    protected void sendGestureSound(SoundType soundType) {
        Message message = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor
                .MSG_SEND_GESTURE_SOUND, soundType);
        getMessageProcessor().sendMessage(message);
    }

    /**
     * Method for feature bridge to call when send a online sound message.
     *
     * @param soundType sound type for online state
     */
    protected void sendOnlineSound(SoundType soundType) {
        Message message = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor
                .MSG_SEND_ONLINE_SOUND, soundType);
        getMessageProcessor().sendMessage(message);
    }

    /**
     * Method for feature bridge to call when Host app set Online State.
     *
     * @param onlineState online state
     */
    // Called when Host app set Online State.
    protected void setMyOnlineState(OnlineState onlineState) {
        Message message = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor
                .MSG_SET_MY_ONLINE_STATE, onlineState);
        // Earlier queued online-state changes are removed, so only the most recent requested state
        // is applied.
        getMessageProcessor().removeMessages(message.what);
        getMessageProcessor().sendMessage(message);
    }

    /**
     * Method for feature bridge to call when start Online User Readout.
     */
    protected void startOnlineUserReadout() {
        Message message = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor
                .MSG_START_ONLINE_USER_READOUT);
        // The readout is delayed by MUSIC_START_DELAY_TIME_MILLIS (800 ms). The mute state is read
        // when the message is handled, not when it is posted.
        getMessageProcessor().sendMessageDelayed(message, MUSIC_START_DELAY_TIME_MILLIS);
    }

    /**
     * Method for feature bridge to call when start talk to currently selected user.
     *
     * @param vibrationEnabled flag whether vibration is enabled or not
     */
    // Called when start talk to currently selected user.
    protected void startTalk(boolean vibrationEnabled) {
        Message message = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor
                .MSG_START_TALK, vibrationEnabled);
        // Only the latest start request is kept; earlier queued ones are removed so that quick
        // repeated taps produce one startTalk.
        getMessageProcessor().removeMessages(AnytimeTalkMessageProcessor.MSG_START_TALK);
        getMessageProcessor().sendMessage(message);
    }

    /**
     * Method for feature bridge to call when stop talk to currently selected user.
     */
    // Called when stop talk to currently selected user.
    protected void stopTalk() {
        Message message = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor
                .MSG_STOP_TALK);
        getMessageProcessor().sendMessage(message);
    }

    /**
     * Method for feature bridge to call when update sound files is required. This triggers creating
     * all necessary sound files for playing.
     */
    // Call when need to update sound files.
    protected void updateSoundFiles() {
        Message message = getMessageProcessor().obtainMessage(AnytimeTalkMessageProcessor
                .MSG_UPDATE_MESSAGE_FILES);
        getMessageProcessor().sendMessage(message);
    }

    protected static class ErrorParam {

        public final ConnectionEventListener.ErrorType mErrorType;
        public final String mGroupId;

        public ErrorParam(String groupId, ConnectionEventListener.ErrorType errorType) {
            mGroupId = groupId;
            mErrorType = errorType;
        }
    }

    protected static class OnlineParam {

        public final String mGroupId;
        public final OnlineState mOnlineState;
        public final String mUserId;

        public OnlineParam(OnlineState onlineState, String groupId, String userId) {
            mOnlineState = onlineState;
            mGroupId = groupId;
            mUserId = userId;
        }
    }

    protected static class ReceivedSoundParam {

        public final String mExtraLabel;
        public final String mGroupId;
        public final SoundType mSoundType;
        public final String mUserId;

        public ReceivedSoundParam(String groupId, String userId, SoundType soundType,
                String extraLabel) {
            mGroupId = groupId;
            mUserId = userId;
            mSoundType = soundType;
            mExtraLabel = extraLabel;
        }
    }

    protected static class TalkErrorParam extends TalkParam {

        public final ConnectionEventListener.TalkErrorType mErrorType;

        public TalkErrorParam(String groupId, String userId,
                ConnectionEventListener.TalkErrorType errorType) {
            super(groupId, userId);
            mErrorType = errorType;
        }
    }

    /**
     * Talk parameter holder.
     */
    public static class TalkParam {

        public final String mGroupId;
        public final String mUserId;

        /**
         * Constructor.
         *
         * @param groupId group ID
         * @param userId user ID
         */
        public TalkParam(String groupId, String userId) {
            mGroupId = groupId;
            mUserId = userId;
        }
    }

    /**
     * All state here is read and written in handleMessage on the looper thread. Public entry
     * points only post messages. Message ids at or above CUSTOM_MESSAGE_INDEX are free for
     * subclasses and arrive in onMessage.
     */
    public class AnytimeTalkMessageProcessor extends Handler {

        private static final int MSG_ABANDON_AUDIO_FOCUS = 24;
        private static final int MSG_ON_INIT = 21;
        private static final int MSG_ON_MY_TALK_ERROR = 15;
        private static final int MSG_ON_MY_TALK_STARTED = 11;
        private static final int MSG_ON_MY_TALK_STOPPED = 14;
        private static final int MSG_ON_NETWORK_STATE_CHANGED = 25;
        private static final int MSG_ON_ONLINE_STATE_CHANGED = 5;
        private static final int MSG_ON_PLAYING_SOUND_STOPPED = 16;
        private static final int MSG_ON_TALK_STARTED = 17;
        private static final int MSG_ON_TALK_STOPPED = 18;
        private static final int MSG_PLAY_RECEIVED_GESTURE_SOUND = 9;
        private static final int MSG_PLAY_RECEIVED_ONLINE_SOUND = 6;
        private static final int MSG_REFRESH_MY_ONLINE_STATE = 4;
        private static final int MSG_REQUEST_AUDIO_FOCUS = 23;
        private static final int MSG_RESUME_AUDIO_FOCUS_ON_UNMUTE = 22;
        private static final int MSG_SEND_GESTURE_SOUND = 8;
        private static final int MSG_SEND_ONLINE_SOUND = 7;
        private static final int MSG_SET_MY_ONLINE_STATE = 3;
        private static final int MSG_START_AUDIO_RECORD = 12;
        private static final int MSG_START_ONLINE_USER_READOUT = 19;
        private static final int MSG_START_TALK = 10;
        private static final int MSG_STOP_TALK = 13;
        private static final int MSG_UPDATE_MESSAGE_FILES = 20;
        protected static final int CUSTOM_MESSAGE_INDEX = 30;
        private final AnytimeTalkVoiceController mAnytimeTalkVoiceController;
        private final Context mContext;
        private final boolean mEnableNoiseFilter;
        private final SoundManager mSoundManager;
        private boolean mIsMyTalkStoppedSoundPlaying;
        /**
         * This is the talk state we asked for (target). The controller holds the state confirmed
         * by callbacks (main).
         */
        private AnytimeTalkVoiceController.TalkState mMyTalkState;
        private AnytimeTalkVoiceController.TalkState mOtherTalkState;
        /**
         * This counts the sounds started and not yet reported finished. Zero allows focus and SCO
         * to be released.
         */
        private int mPlaySoundCounter;

        /**
         * Message processor constructor.
         *
         * @param context context
         * @param controller {@link com.velnenor.hdl.features.anytimetalk.voice
         * .AnytimeTalkVoiceController}
         * @param looper looper to handle messages on
         * @param noiseFilterEnabled whether noise filter is enabled or not
         */
        protected AnytimeTalkMessageProcessor(Context context,
                AnytimeTalkVoiceController controller, Looper looper, boolean noiseFilterEnabled) {
            super(looper);
            mContext = context;
            mAnytimeTalkVoiceController = controller;
            mSoundManager = new SoundManager(mContext, mAnytimeTalkVoiceController);
            mEnableNoiseFilter = noiseFilterEnabled;
            mMyTalkState = AnytimeTalkVoiceController.TalkState.NOT_TALKING;
            mOtherTalkState = AnytimeTalkVoiceController.TalkState.NOT_TALKING;
            mPlaySoundCounter = 0;
        }

        private int decrementPlaySoundCounter() {
            if (mPlaySoundCounter > 0) {
                mPlaySoundCounter--;
            }
            HostAppLog.d(LOG_TAG, "decrementPlaySoundCounter: " + mPlaySoundCounter);
            return mPlaySoundCounter;
        }

        private void handleOnAbandonAudioFocus(
                AnytimeTalkRequestController.AudioFocusListener audioFocusListener) {
            if (isAbandonAudioFocusNeeded()) {
                abandonAudioFocus();
            }
            if (audioFocusListener != null) {
                audioFocusListener.onAbandonAudioFocusDone();
            }
        }

        private void handleOnRequestAudioFocus(
                AnytimeTalkRequestController.AudioFocusListener audioFocusListener) {
            boolean handled = true;
            if (isRequestAudioFocusNeeded()) {
                handled = requestAudioFocus();
            }
            if (audioFocusListener != null) {
                audioFocusListener.onRequestAudioFocusDone(handled);
            }
        }

        private void handlePlayReceivedGestureSound(ReceivedSoundParam param) {
            if (param.mSoundType != SoundType.GESTURE_NOD_SOUND && param.mSoundType !=
                    SoundType.GESTURE_SWING_SOUND) {
                HostAppLog.d(LOG_TAG,
                        "[ERROR] handlePlayReceivedGestureSound: Invalid sound type = " + param
                                .mSoundType);
                return;
            }
            if (!param.mGroupId.equals(getTargetGroupId())) {
                HostAppLog.d(LOG_TAG,
                        "[ERROR] handlePlayReceivedGestureSound: Invalid group Id = " + param
                                .mGroupId);
                return;
            }

            handlePlaySound(param.mSoundType, param.mUserId, isMuteAll());

            HostAppLog.d(LOG_TAG, "[SUCCEED] handlePlayReceivedGestureSound: Done");
        }

        private void handlePlayReceivedOnlineSound(ReceivedSoundParam param) {
            if (param.mSoundType != SoundType.ONLINE_SOUND && param.mSoundType != SoundType
                    .OFFLINE_SOUND) {
                HostAppLog.d(LOG_TAG,
                        "[ERROR] handlePlayReceivedOnlineSound: Invalid sound type = " + param
                                .mSoundType);
                return;
            }
            if (!param.mGroupId.equals(getTargetGroupId())) {
                HostAppLog.d(LOG_TAG, "[ERROR] handlePlayReceivedOnlineSound: Invalid group Id = "
                        + param.mGroupId);
                return;
            }
            // Online messages marked for the tutorial view are only read out while the long press
            // tutorial is opened.
            boolean isTutorial = new ExtraLabelUtil.Parser(mContext)
                    .setExtraLabel(param.mExtraLabel).isTutorialView();
            // A tutorial-tagged online sound is dropped unless the long press tutorial is open;
            // sounds without the tag always go on.
            if (isTutorial && !isLongPressTutorialOpened()) {
                HostAppLog.d(LOG_TAG, "[WARNING] handlePlayReceivedOnlineSound: Ignore request = "
                        + param.mExtraLabel);
                return;
            }
            handlePlaySound(param.mSoundType, param.mUserId, isMuteAll());

            HostAppLog.d(LOG_TAG, "[SUCCEED] handlePlayReceivedOnlineSound: Done");
        }

        private void handleRefreshOnlineState(OnlineState onlineState) {
            String groupId = getTargetGroupId();
            if (groupId == null || groupId.isEmpty()) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleRefreshOnlineState: Group Id is null");
                return;
            }
            if (!mAnytimeTalkVoiceController.setOnlineState(groupId, onlineState)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleRefreshOnlineState: setOnlineState failed");
                return;
            }
            HostAppLog.d(LOG_TAG,
                    "[SUCCEED] handleRefreshOnlineState: [" + onlineState + "] Done");
        }

        private void handleResumeAudioFocusOnUnmute() {
            if (getOtherTalkMainState().equals(AnytimeTalkVoiceController.TalkState.TALKING)) {
                HostAppLog.d(LOG_TAG, "Resume AudioFocus:" + printOtherTalkState());
                requestAudioFocus();
            }
        }

        private void handleSendGestureSound(SoundType soundType) {
            String groupId = getTargetGroupId();
            if (groupId == null || groupId.isEmpty()) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleSendGestureSound: Invalid Group Id");
                return;
            }
            if (soundType != SoundType.GESTURE_SWING_SOUND && soundType != SoundType
                    .GESTURE_NOD_SOUND) {
                HostAppLog.d(LOG_TAG,
                        "[ERROR] handleSendGestureSound: Invalid sound Type = " + soundType);
                return;
            }

            // The gesture is sent to the group before the local echo plays. A mute or a failed
            // focus request silences only the local echo.
            sendGestureSound(groupId, soundType);
            handlePlaySound(soundType, isMuteAll());

            HostAppLog.d(LOG_TAG, "[SUCCEED] handleSendGestureSound: Done");
        }

        private void handleSendOnlineSound(SoundType soundType) {
            String groupId = getTargetGroupId();
            if (groupId == null || groupId.isEmpty()) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleSendOnlineSound: Invalid Group Id");
                return;
            }
            if (soundType != SoundType.ONLINE_SOUND && soundType != SoundType.OFFLINE_SOUND) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleSendOnlineSound: Invalid sound Type = "
                        + soundType);
                return;
            }

            // The label is always built for ONLINE_SOUND, even when OFFLINE_SOUND was asked for;
            // the argument only passes the type check.
            sendOnlineSound(groupId, new ExtraLabelUtil.Builder(mContext).setSoundType
                    (SoundType.ONLINE_SOUND).build());

            HostAppLog.d(LOG_TAG, "[SUCCEED] handleSendOnlineSound: Done");
        }

        private void handleStartAudioRecord() {
            mAnytimeTalkVoiceController.startAudioRecording();

            HostAppLog.d(LOG_TAG, "[SUCCEED] handleStartAudioRecord: Done" + printMyTalkState());
        }

        private void handleStartOnlineUserReadout(boolean isMuted) {
            if (!isAnytimeTalkEnabled()) {
                HostAppLog.d(LOG_TAG,
                        "handleStartOnlineUserReadout: Anytime talk is disabled");
                return;
            }
            if (isMuted) {
                HostAppLog.d(LOG_TAG,
                        "handleStartOnlineUserReadout suppress sound due to mute state");
                return;
            }
            String groupId = getTargetGroupId();
            if (groupId == null || groupId.isEmpty()) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleStartOnlineUserReadout: Invalid group Id");
                return;
            }
            List<String> onlineList = getExistOtherOnlineUser(groupId);
            if (onlineList.isEmpty()) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleStartOnlineUserReadout: No online user");
                return;
            }

            // The readout aborts if focus cannot be taken. When focus is already held by an active
            // talk or another sound, the request is skipped.
            if (isRequestAudioFocusNeeded()) {
                if (!requestAudioFocus()) {
                    HostAppLog.d(LOG_TAG, "[ERROR] handleStartOnlineUserReadout: " +
                            "requestAudioFocus");
                    return;
                }
            }

            // A readout of the online users counts like any other sound, so its completion
            // releases focus.
            if (mSoundManager.play(SoundType.ONLINE_USER_READOUT, onlineList,
                    AnytimeTalkBaseFeatureBridge.this.mSoundListener)) {
                incrementPlaySoundCounter();
            }

            HostAppLog.d(LOG_TAG, "[SUCCEED] handleStartOnlineUserReadout: Done");
        }

        /**
         * Update all sound message in cache directory.
         */
        private void handleUpdateSoundFiles() {
            mSoundManager.createSoundFile();
        }

        private void incrementPlaySoundCounter() {
            mPlaySoundCounter++;
            HostAppLog.d(LOG_TAG, "incrementPlaySoundCounter: " + mPlaySoundCounter);
        }

        private boolean isExistOtherOnlineUser(String groupId) {
            return !getExistOtherOnlineUser(groupId).isEmpty();
        }

        private boolean isNullPlaySoundCounter() {
            return mPlaySoundCounter == 0;
        }

        private void resetPlaySoundCounter() {
            mPlaySoundCounter = 0;
        }

        private void sendGestureSound(String groupId, SoundType soundType) {
            AvatarSound.Type avatarSoundType = SoundTypeUtil.toAvatarSoundType(soundType);
            if (avatarSoundType == null) {
                HostAppLog.d(LOG_TAG, "[ERROR] sendGestureSound: Invalid Sound Type = " + soundType);
                return;
            }
            String label = new ExtraLabelUtil.Builder(mContext).setSoundType(soundType).build();
            String keyLabel = mAnytimeTalkVoiceController.sendAvatarSound(groupId, avatarSoundType,
                    label);
            HostAppLog.d(LOG_TAG,
                    "[SUCCEED] sendGestureSound: KeyLabel = " + keyLabel + ", ExtraLabel = " +
                            label);
        }

        private void sendOnlineSound(String groupId, String extraLabel) {
            if (!isExistOtherOnlineUser(groupId)) {
                HostAppLog.d(LOG_TAG, "sendOnlineSound: Online user is not exist");
                return;
            }
            String keyLabel = mAnytimeTalkVoiceController.sendAvatarSound(groupId,
                    AvatarSound.Type.ONLINE, extraLabel);

            if (keyLabel != null) {
                HostAppLog.d(LOG_TAG,
                        "[SUCCEED] sendOnlineSound: KeyLabel = " + keyLabel + ", GroupId = "
                                + groupId + ", ExtraLabel = " + extraLabel);
            } else {
                HostAppLog.d(LOG_TAG,
                        "[ERROR] sendOnlineSound: Received null KeyLabel, GroupId = " + groupId
                                + ", ExtraLabel = " + extraLabel);
            }
        }

        private void sendOnlineSound(String groupId, String userId, String extraLabel) {
            if (!isExistOtherOnlineUser(groupId)) {
                HostAppLog.d(LOG_TAG, "sendOnlineSound: Online user is not exist");
                return;
            }
            String keyLabel = mAnytimeTalkVoiceController.sendAvatarSound(groupId,
                    AvatarSound.Type.ONLINE, userId, extraLabel);

            if (keyLabel != null) {
                HostAppLog.d(LOG_TAG,
                        "[SUCCEED] sendOnlineSound: KeyLabel = " + keyLabel + ", GroupId = "
                                + groupId + ", UserId = " + userId + ", ExtraLabel = "
                                + extraLabel);
            } else {
                HostAppLog.d(LOG_TAG,
                        "[ERROR] sendOnlineSound: Received null KeyLabel, GroupId = "
                                + groupId + ", UserId = " + userId + ", ExtraLabel = " + extraLabel);
            }
        }

        /**
         * Method for feature bridge to call when abandon {@link android.media.AudioManager
         * #abandonAudioFocus}.
         */
        protected void abandonAudioFocus() {
            HostAppLog.d(LOG_TAG, "abandonAudioFocus");
        }

        /**
         * Method for feature bridge to call when close Sco.
         */
        protected void closeSco() {
            HostAppLog.d(LOG_TAG, "closeSco");
        }

        /**
         * Dispose class.
         */
        public void dispose() {
            mSoundManager.dispose();
        }

        /**
         * Get exist other online user.
         *
         * @param groupId group id
         * @return list of exist other online user
         */
        protected List<String> getExistOtherOnlineUser(String groupId) {
            List<String> onlineList = new ArrayList<>();
            UserInfo userInfo = mAnytimeTalkVoiceController.getMyUserInfo(groupId);
            List<UserInfo> userInfoList = mAnytimeTalkVoiceController.getGroupUsers(groupId);
            if (userInfoList != null && userInfo != null) {
                for (UserInfo info : userInfoList) {
                    // Our own entry is left out of the list, and only users reported as ONLINE are
                    // added. A null group list gives an empty list.
                    if (!info.getId().equals(userInfo.getId())) {
                        if (info.getOnlineState() == OnlineState.ONLINE) {
                            onlineList.add(info.getId());
                        }
                    }
                }
            }
            return onlineList;
        }

        /**
         * Get group talk state.
         *
         * @param groupID group id
         * @return Group talk current state.
         */
        protected AnytimeTalkVoiceController.GroupTalkState getGroupTalkState(String groupID) {
            HostAppLog.d(LOG_TAG, "getGroupTalkState(). groupId : " + groupID);
            return mAnytimeTalkVoiceController.getGroupTalkState(groupID);
        }

        /**
         * Get my talk state from AnytimeTalk SDK.
         *
         * @param groupId group id
         * @return TALKING: my talk is on the air, NOT_TALKING: my talk is not on the air.
         */
        protected AnytimeTalkVoiceController.TalkState getMyTalkCurrentState(String groupId) {
            AnytimeTalkVoiceController.GroupTalkState groupTalkState = getGroupTalkState(groupId);
            AnytimeTalkVoiceController.TalkState talkState;
            if (groupTalkState.equals(
                    AnytimeTalkVoiceController.GroupTalkState.ONLY_ME_TALKING) ||
                    groupTalkState.equals(
                            AnytimeTalkVoiceController.GroupTalkState.ME_AND_OTHER_TALKING)) {
                talkState = AnytimeTalkVoiceController.TalkState.TALKING;
            } else {
                talkState = AnytimeTalkVoiceController.TalkState.NOT_TALKING;
            }
            return talkState;
        }

        /**
         * Get my talk state from the voice controller.
         *
         * @return my talk state
         */
        protected AnytimeTalkVoiceController.TalkState getMyTalkMainState() {
            return mAnytimeTalkVoiceController.getMyTalkState();
        }

        /**
         * Get my talk state from internal variable.
         *
         * @return TALKING: my talk is on the air, NOT_TALKING: my talk is not on the air.
         */
        protected AnytimeTalkVoiceController.TalkState getMyTalkTargetState() {
            return mMyTalkState;
        }

        /**
         * Get other user(s) talk state from AnytimeTalk SDK.
         *
         * @param groupId group id
         * @return TALKING: other talk is on the air, NOT_TALKING: other talk is not on the air.
         */
        protected AnytimeTalkVoiceController.TalkState getOtherTalkCurrentState(String groupId) {
            AnytimeTalkVoiceController.GroupTalkState groupTalkState = getGroupTalkState(groupId);
            AnytimeTalkVoiceController.TalkState talkState;
            if (groupTalkState.equals(
                    AnytimeTalkVoiceController.GroupTalkState.OTHER_EXCEPT_ME_TALKING) ||
                    groupTalkState.equals(
                            AnytimeTalkVoiceController.GroupTalkState.ME_AND_OTHER_TALKING)) {
                talkState = AnytimeTalkVoiceController.TalkState.TALKING;
            } else {
                talkState = AnytimeTalkVoiceController.TalkState.NOT_TALKING;
            }
            return talkState;
        }

        /**
         * Get other talk state from internal variable.
         *
         * @return other users' talk state
         */
        protected AnytimeTalkVoiceController.TalkState getOtherTalkMainState() {
            return mOtherTalkState;
        }

        /**
         * Get PFS talk state string.
         *
         * @return String value for each PFS support
         */
        protected String getPfsTalkStateString() {
            return "";
        }

        /**
         * Get SoundManager.
         *
         * @return sound manager
         */
        protected SoundManager getSoundManager() {
            return mSoundManager;
        }

        /**
         * Get the current target group id.
         *
         * @return current target group id
         */
        protected String getTargetGroupId() {
            return mAnytimeTalkVoiceController.getTargetGroupId();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_MY_ONLINE_STATE:
                    handleSetMyOnlineState((OnlineState) msg.obj);
                    break;
                case MSG_REFRESH_MY_ONLINE_STATE:
                    handleRefreshOnlineState((OnlineState) msg.obj);
                    break;
                case MSG_ON_ONLINE_STATE_CHANGED:
                    handleOnOnlineStateChanged((OnlineParam) msg.obj);
                    break;
                case MSG_PLAY_RECEIVED_ONLINE_SOUND:
                    handlePlayReceivedOnlineSound((ReceivedSoundParam) msg.obj);
                    break;
                case MSG_SEND_ONLINE_SOUND:
                    handleSendOnlineSound((SoundType) msg.obj);
                    break;
                case MSG_SEND_GESTURE_SOUND:
                    handleSendGestureSound((SoundType) msg.obj);
                    break;
                case MSG_PLAY_RECEIVED_GESTURE_SOUND:
                    handlePlayReceivedGestureSound((ReceivedSoundParam) msg.obj);
                    break;
                case MSG_START_TALK:
                    handleStartTalk((Boolean) msg.obj);
                    break;
                case MSG_ON_MY_TALK_STARTED:
                    handleOnMyTalkStarted((String) msg.obj);
                    break;
                case MSG_START_AUDIO_RECORD:
                    handleStartAudioRecord();
                    break;
                case MSG_STOP_TALK:
                    handleStopTalk();
                    break;
                case MSG_ON_MY_TALK_STOPPED:
                    handleOnMyTalkStopped((String) msg.obj);
                    break;
                case MSG_ON_MY_TALK_ERROR:
                    handleOnMyTalkError((TalkErrorParam) msg.obj);
                    break;
                case MSG_ON_PLAYING_SOUND_STOPPED:
                    handleOnPlayingSoundStopped((SoundType) msg.obj);
                    break;
                case MSG_ON_TALK_STARTED:
                    handleOnTalkStarted((TalkParam) msg.obj);
                    break;
                case MSG_ON_TALK_STOPPED:
                    handleOnTalkStopped((TalkParam) msg.obj);
                    break;
                case MSG_START_ONLINE_USER_READOUT:
                    handleStartOnlineUserReadout(isMuteAll());
                    break;
                case MSG_UPDATE_MESSAGE_FILES:
                    handleUpdateSoundFiles();
                    break;
                case MSG_ON_INIT:
                    handleOnInit();
                    break;
                case MSG_RESUME_AUDIO_FOCUS_ON_UNMUTE:
                    handleResumeAudioFocusOnUnmute();
                    break;
                case MSG_REQUEST_AUDIO_FOCUS:
                    handleOnRequestAudioFocus(
                            (AnytimeTalkRequestController.AudioFocusListener) msg.obj);
                    break;
                case MSG_ABANDON_AUDIO_FOCUS:
                    handleOnAbandonAudioFocus(
                            (AnytimeTalkRequestController.AudioFocusListener) msg.obj);
                    break;
                case MSG_ON_NETWORK_STATE_CHANGED:
                    handleOnNetworkStateChanged((Boolean) msg.obj);
                    break;
                default:
                    onMessage(msg);
                    break;
            }
        }

        /**
         * Called when handling {@link #MSG_ON_INIT} message from other bridges.
         */
        protected void handleOnInit() {
            mAnytimeTalkVoiceController.setEnableNoiseFilter(mEnableNoiseFilter);
        }

        /**
         * Called when handling {@link #MSG_ON_MY_TALK_ERROR} message from other bridges.
         *
         * @param param {@link TalkErrorParam} object
         */
        protected void handleOnMyTalkError(TalkErrorParam param) {
            // Losing one target plays the warning only if that user still shows as online. Losing
            // all targets resets both states without any sound, and SCO and focus are left for the
            // following callbacks.
            if (param.mErrorType
                    == ConnectionEventListener.TalkErrorType.TARGET_USER_LOST) {
                UserInfo userInfo = mAnytimeTalkVoiceController
                        .getUserInfo(param.mGroupId, param.mUserId);
                if (userInfo != null) {
                    HostAppLog.d(LOG_TAG, "Target user lost : " + userInfo.getDisplayName());
                    if (userInfo.getOnlineState() == OnlineState.ONLINE) {
                        handlePlaySound(SoundType.TALK_SOME_USERS_NOT_HEAR_SOUND, isMuteAll());
                    }
                }
            } else if (param.mErrorType == ConnectionEventListener.TalkErrorType
                    .ALL_TARGET_USER_LOST) {
                setMyTalkTargetState(AnytimeTalkVoiceController.TalkState.NOT_TALKING);
                setMyTalkMainState(AnytimeTalkVoiceController.TalkState.NOT_TALKING);
            }
            HostAppLog.d(LOG_TAG,
                    "handleOnMyTalkError: Done(" + param.mErrorType + ")");
        }

        /**
         * Called when handling {@link #MSG_ON_MY_TALK_STARTED} message from other bridges.
         *
         * @param groupId assign the group id of MyTalk
         */
        protected void handleOnMyTalkStarted(String groupId) {
            if (!groupId.equals(getTargetGroupId())) {
                HostAppLog.d(LOG_TAG,
                        "[ERROR] handleOnMyTalkStarted: Invalid group Id = " + groupId);
                return;
            }
            // A start event with no local request for it, while the controller still reports us
            // talking, is stopped by force. This keeps the controller from talking when the user
            // never asked.
            if (getMyTalkTargetState().equals(AnytimeTalkVoiceController.TalkState.NOT_TALKING)) {
                if (getMyTalkCurrentState(groupId).equals(AnytimeTalkVoiceController.TalkState
                        .TALKING)) {
                    HostAppLog.d(LOG_TAG,
                            "[SUCCEED] handleOnMyTalkStarted: Force stopTalk" + printMyTalkState());
                    mAnytimeTalkVoiceController.stopTalk(groupId);
                } else {
                    HostAppLog.d(LOG_TAG,
                            "[ERROR] handleOnMyTalkStarted: Invalid TalkState" +
                                    printMyTalkState());
                }
                return;
            }

            // All three checks must agree: we asked to talk, the group reports us talking, and the
            // controller has not yet been marked. This makes a repeated start event play the start
            // sound and begin recording only once.
            if (getMyTalkTargetState().equals(AnytimeTalkVoiceController.TalkState.TALKING) &&
                    getMyTalkCurrentState(groupId).equals(AnytimeTalkVoiceController.TalkState
                            .TALKING) &&
                    getMyTalkMainState().equals(AnytimeTalkVoiceController.TalkState.NOT_TALKING)) {
                setMyTalkMainState(AnytimeTalkVoiceController.TalkState.TALKING);
                handlePlaySound(SoundType.TALK_STARTED_SOUND, isMuteAll());
                handleStartAudioRecord();
            }
            HostAppLog.d(LOG_TAG, "[SUCCEED] handleOnMyTalkStarted: Done" + printMyTalkState());
        }

        /**
         * Called when handling {@link #MSG_ON_MY_TALK_STOPPED} message from other bridges.
         *
         * @param groupId assign the group id of MyTalk
         */
        protected void handleOnMyTalkStopped(String groupId) {
            // The flag is cleared first so that every early return leaves it false. It becomes
            // true again only when a stop sound really starts.
            mIsMyTalkStoppedSoundPlaying = false;
            if (!groupId.equals(getTargetGroupId())) {
                HostAppLog.d(LOG_TAG,
                        "[ERROR] handleOnMyTalkStopped: Invalid group Id = " + groupId);
                return;
            }
            // A stop event is handled only after stopTalk set the target to NOT_TALKING. A stop
            // that arrives while we still want to talk is logged and ignored.
            if (!getMyTalkTargetState().equals(AnytimeTalkVoiceController.TalkState.NOT_TALKING)) {
                HostAppLog.d(LOG_TAG,
                        "[ERROR] handleOnMyTalkStopped: Invalid TalkState" + printMyTalkState());
                return;
            }
            if (getMyTalkTargetState().equals(AnytimeTalkVoiceController.TalkState.NOT_TALKING)
                    && getMyTalkCurrentState(groupId).equals(AnytimeTalkVoiceController.TalkState
                    .NOT_TALKING)) {
                SoundType type;
                // If the controller state was already NOT_TALKING, the start event never
                // completed, so the error stop sound is played instead of the normal one.
                if (getMyTalkMainState().equals(AnytimeTalkVoiceController.TalkState.TALKING)) {
                    setMyTalkMainState(AnytimeTalkVoiceController.TalkState.NOT_TALKING);
                    type = SoundType.TALK_STOPPED_SOUND;
                } else {
                    // The talk stopped before it was fully started.
                    type = SoundType.TALK_ERROR_STOPPED_SOUND;
                }
                // The flag records whether the stop sound really started; a mute or a failed focus
                // request leaves it false.
                mIsMyTalkStoppedSoundPlaying = handlePlaySound(type, isMuteAll());
            }

            HostAppLog.d(LOG_TAG, "[SUCCEED] handleOnMyTalkStopped: Done" + printMyTalkState());
        }

        /**
         * Called when handling {@link #MSG_ON_NETWORK_STATE_CHANGED} message from other bridges.
         *
         * @param connected state of network, if true network is connected, if false not connected.
         */
        protected void handleOnNetworkStateChanged(boolean connected) {
            // Reconnecting tries to set us ONLINE. A disconnect changes no state here.
            if (connected) {
                handleSetMyOnlineState(OnlineState.ONLINE);
            }
            HostAppLog.d(LOG_TAG,
                    "[SUCCEED] handleOnNetworkStateChanged : Done(" + connected + ")");
        }

        /**
         * Called when handling {@link #MSG_ON_ONLINE_STATE_CHANGED} message from other bridges.
         *
         * @param param {@link OnlineParam} object
         */
        protected void handleOnOnlineStateChanged(OnlineParam param) {
            if (!param.mGroupId.equals(getTargetGroupId())) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleOnOnlineStateChanged: Invalid Group Id = "
                    + param.mGroupId);
                return;
            }

            if (!isGroupMember(param.mGroupId, param.mUserId)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleOnOnlineStateChanged: Invalid User Id = "
                        + param.mUserId);
                return;
            }

            // Each user who comes online is sent our online sound tagged for the tutorial view.
            // sendOnlineSound skips this when no other user is online.
            if (param.mOnlineState == OnlineState.ONLINE) {
                String label = new ExtraLabelUtil.Builder(mContext)
                        .setSoundType(SoundType.ONLINE_SOUND)
                        .setTutorialView(true).build();
                sendOnlineSound(param.mGroupId, param.mUserId, label);
            }

            // Their sound plays only when their online avatar data is cached. Going offline plays
            // even while the tutorial is open, and the online-sound mute covers both.
            if (mAnytimeTalkVoiceController.isAvatarSoundDataExist(param.mUserId,
                    AvatarSound.Type.ONLINE)) {
                HostAppLog.d(LOG_TAG,
                        "isAvatarSoundDataExist: online cache exists (" + param.mUserId + ")");
                if (param.mOnlineState == OnlineState.ONLINE) {
                    // Not played while the long press tutorial is opened.
                    if (!isLongPressTutorialOpened()) {
                        handlePlaySound(SoundType.ONLINE_SOUND,
                                param.mUserId, isMuteAll() || isMuteOnlineSound());
                    }
                } else {
                    handlePlaySound(SoundType.OFFLINE_SOUND,
                            param.mUserId, isMuteAll() || isMuteOnlineSound());
                }
            }

            HostAppLog.d(LOG_TAG, "[SUCCEED] handleOnOnlineStateChanged: [" +
                    param.mOnlineState + "] User Id = " + param.mUserId);
        }

        /**
         * Called when handling {@link #MSG_ON_PLAYING_SOUND_STOPPED} message from other bridges.
         *
         * @param soundType sound type
         */
        protected void handleOnPlayingSoundStopped(SoundType soundType) {
            // This runs for every completion, error or stop reported by the sound listener, so it
            // balances each successful play that raised the counter. The counter never drops below
            // zero even when a stop arrives after a reset.
            decrementPlaySoundCounter();

            // SCO is closed only after sounds that end a talk, so it stays open for the talk's own
            // prompt sounds. isCloseScoNeeded refuses while a talk is going on.
            if (soundType.equals(SoundType.TALK_STOPPED_SOUND)
                    || soundType.equals(SoundType.TALK_ERROR_STOPPED_SOUND)
                    || soundType.equals(SoundType.TALK_SOME_USERS_NOT_HEAR_SOUND)) {
                if (isCloseScoNeeded()) {
                    closeSco();
                }
            }

            // Every finished sound tries to release focus; the check passes only when this was the
            // last sound playing and no other user is talking.
            if (isAbandonAudioFocusNeeded()) {
                abandonAudioFocus();
            }

            HostAppLog.d(LOG_TAG, "[SUCCEED] handleOnPlayingSoundStopped: Done(Target: " +
                    getMyTalkTargetState()
                    + ", Main: " + getMyTalkMainState() + ")");
        }

        /**
         * Called when handling {@link #MSG_ON_TALK_STARTED}  message from other bridges.
         *
         * @param param {@link TalkParam} object
         */
        protected void handleOnTalkStarted(TalkParam param) {
            if (!param.mGroupId.equals(getTargetGroupId())) {
                HostAppLog.d(LOG_TAG,
                        "[ERROR] handleOnTalkStarted: Invalid group Id = " + param.mGroupId);
                return;
            }
            if (!isGroupMember(param.mGroupId, param.mUserId)) {
                HostAppLog.d(LOG_TAG,
                        "[ERROR] handleOnTalkStarted: Invalid user Id = " + param.mUserId);
                return;
            }

            // Focus is requested only on the change from silent to talking, so further speakers
            // starting do not request it again.
            if (getOtherTalkMainState().equals(AnytimeTalkVoiceController.TalkState.NOT_TALKING)) {
                if (isRequestAudioFocusNeeded()) {
                    requestAudioFocus();
                }
                setOtherTalkMainState(AnytimeTalkVoiceController.TalkState.TALKING);
            }
            HostAppLog.d(LOG_TAG,
                    "[SUCCEED] handleOnTalkStarted: Done" + printOtherTalkState());
        }

        /**
         * Called when handling {@link #MSG_ON_TALK_STOPPED}  message from other bridges.
         *
         * @param param {@link TalkParam} object
         */
        protected void handleOnTalkStopped(TalkParam param) {
            if (!param.mGroupId.equals(getTargetGroupId())) {
                HostAppLog.d(LOG_TAG,
                        "[ERROR] handleOnTalkStopped: Invalid group Id = " + param.mGroupId);
                return;
            }
            if (!isGroupMember(param.mGroupId, param.mUserId)) {
                HostAppLog.d(LOG_TAG,
                        "[ERROR] handleOnTalkStopped: Invalid user Id = " + param.mUserId);
                return;
            }

            // The other-talk state is taken from the SDK's group state, not from this single
            // event. With several speakers, one of them stopping keeps focus held while another
            // still talks.
            if (getOtherTalkCurrentState(param.mGroupId).equals(AnytimeTalkVoiceController
                    .TalkState.NOT_TALKING)) {
                setOtherTalkMainState(AnytimeTalkVoiceController.TalkState.NOT_TALKING);
                // Abandoning is still gated on the counter, so a prompt sound that is playing
                // keeps focus until its completion triggers the abandon.
                if (isAbandonAudioFocusNeeded()) {
                    abandonAudioFocus();
                }
            }
            HostAppLog.d(LOG_TAG,
                    "[SUCCEED] handleOnTalkStopped: Done" + printOtherTalkState());
        }

        /**
         * Play sound by using {@link #mSoundManager}. Gesture and online sound types are played
         * for the given user; other types are passed to the overload without user id.
         *
         * @param soundType sound type
         * @param userId user id
         * @param isMuted whether mute is on or not
         * @return true if sound playing succeeded, otherwise false
         */
        protected boolean handlePlaySound(SoundType soundType, String userId, boolean isMuted) {

            // Only online, offline and gesture sounds are per user. Any other type goes to the
            // overload without a user id, and the userId argument is dropped.
            if (soundType != SoundType.ONLINE_SOUND
                    && soundType != SoundType.OFFLINE_SOUND
                    && soundType != SoundType.GESTURE_NOD_SOUND
                    && soundType != SoundType.GESTURE_SWING_SOUND) {
                // Other sound types do not use a user id.
                return handlePlaySound(soundType, isMuted);
            }

            // Being muted returns false before focus is requested, so no focus is held for a sound
            // that will not play.
            if (isMuted) {
                HostAppLog.d(LOG_TAG, "handlePlaySound suppress sound due to mute state");
                return false;
            }

            if (isRequestAudioFocusNeeded()) {
                if (!requestAudioFocus()) {
                    HostAppLog.d(LOG_TAG, "[ERROR] handlePlaySound: requestAudioFocus");
                    return false;
                }
            }

            // The counter goes up only when play succeeded. A failed play produces no listener
            // callback, so counting it would leave the counter above zero with nothing to
            // decrement it.
            if (mSoundManager.play(soundType, userId,
                    AnytimeTalkBaseFeatureBridge.this.mSoundListener)) {
                incrementPlaySoundCounter();
                HostAppLog.d(LOG_TAG, "[SUCCEED] handlePlaySound: Done (" + soundType + ")");
                return true;
            }

            HostAppLog.d(LOG_TAG, "[ERROR] handlePlaySound: play");
            return false;
        }

        /**
         * Play sound by using {@link #mSoundManager}.
         *
         * @param soundType sound type
         * @param isMuted whether mute is on or not
         * @return true if sound playing succeeded, otherwise false
         */
        protected boolean handlePlaySound(SoundType soundType, boolean isMuted) {
            if (isMuted) {
                HostAppLog.d(LOG_TAG, "handlePlaySound suppress sound due to mute state");
                return false;
            }

            if (isRequestAudioFocusNeeded()) {
                if (!requestAudioFocus()) {
                    HostAppLog.d(LOG_TAG, "[ERROR] handlePlaySound: requestAudioFocus");
                    return false;
                }
            }

            if (mSoundManager.play(soundType, AnytimeTalkBaseFeatureBridge.this.mSoundListener)) {
                incrementPlaySoundCounter();
                HostAppLog.d(LOG_TAG, "[SUCCEED] handlePlaySound: Done (" + soundType + ")");
                return true;
            }

            HostAppLog.d(LOG_TAG, "[ERROR] handlePlaySound: play");
            return false;
        }

        /**
         * Called when handling {@link #MSG_SET_MY_ONLINE_STATE} message from other bridges.
         *
         * @param onlineState online state
         */
        protected void handleSetMyOnlineState(OnlineState onlineState) {

            String groupId = getTargetGroupId();
            if (groupId == null || groupId.isEmpty()) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleSetMyOnlineState: Invalid Group Id");
                return;
            }

            UserInfo userInfo = mAnytimeTalkVoiceController.getMyUserInfo(groupId);
            if (userInfo == null || userInfo.getId() == null) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleSetMyOnlineState: User Info is null");
                return;
            }
            // A request for the state we are already in is refused before any talk state is
            // changed or any online sound is sent.
            if (userInfo.getOnlineState().equals(onlineState)) {
                HostAppLog.d(LOG_TAG,
                        "[ERROR] handleSetMyOnlineState: Invalid Online state: Now = " +
                                userInfo.getOnlineState() + ", Request = " + onlineState);
                return;
            }

            // Going online syncs the talk states with the SDK; going offline turns off a
            // previous talk.
            if (onlineState == OnlineState.ONLINE) {
                // On going online, both local and controller talk states are set from the SDK's
                // group state, so stale values from the offline period are discarded.
                AnytimeTalkVoiceController.TalkState talkState
                        = getMyTalkCurrentState(groupId);
                setMyTalkTargetState(talkState);
                setMyTalkMainState(talkState);
                setOtherTalkMainState(getOtherTalkCurrentState(groupId));
                // The counter is cleared here because sounds from before going online will not
                // report back in a way that could be matched. A count left above zero would keep
                // isAudioFocusSetupPossible false for good.
                resetPlaySoundCounter();

                sendOnlineSound(groupId, new ExtraLabelUtil.Builder(mContext).setSoundType
                        (SoundType.ONLINE_SOUND).build());
            } else {
                // A talk we had asked for is ended locally when going offline, and focus is
                // released directly without checking the counter.
                if (getMyTalkTargetState().equals(AnytimeTalkVoiceController.TalkState.TALKING)) {
                    setMyTalkTargetState(AnytimeTalkVoiceController.TalkState.NOT_TALKING);
                    setMyTalkMainState(AnytimeTalkVoiceController.TalkState.NOT_TALKING);
                    abandonAudioFocus();
                }

                // Going offline drops any sounds still held by the sound manager. Focus and SCO
                // decisions that depend on their completions then rely on the counter reset done
                // when going online again.
                mSoundManager.reset();
            }

            // The SDK's state is set after the local state changes, so a failure here leaves those
            // local changes in place.
            if (!mAnytimeTalkVoiceController.setOnlineState(groupId, onlineState)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleSetMyOnlineState: setOnlineState failed");
                return;
            }
            HostAppLog.d(LOG_TAG,
                    "[SUCCEED] handleSetMyOnlineState: [" + onlineState + "] Done");
        }

        /**
         * Called when handling {@link #MSG_START_TALK} message from other bridges.
         *
         * @param vibrationEnabled flag whether vibration is enabled or not
         */
        protected boolean handleStartTalk(boolean vibrationEnabled) {
            if (!PermissionUtil.checkAudioRecPermission(mContext)) {
                HostAppLog
                        .d(LOG_TAG, "[ERROR] handleStartTalk: Record audio permission not granted");
                // A missing permission plays the refusal sound with mute forced off, so the user
                // always hears why the talk did not start.
                handlePlaySound(SoundType.OPERATION_REFUSED_SOUND, false);
                return false;
            }

            if (!mAnytimeTalkVoiceController.isNetworkAvailable()) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleStartTalk: Network is not available ");
                // The network refusal is also played regardless of mute.
                handlePlaySound(SoundType.OPERATION_REFUSED_SOUND, false);
                return false;
            }

            String groupId = getTargetGroupId();
            if (groupId == null || groupId.isEmpty()) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleStartTalk: Invalid group Id");
                handlePlaySound(SoundType.TALK_ERROR_STOPPED_SOUND, isMuteAll());
                return false;
            }

            // Double check whether online user for group exists when talk button is tapped
            if (!isExistOtherOnlineUser(groupId)) {
                HostAppLog.d(LOG_TAG, "[WARNING] handleStartTalk: Online user is not exist");
                handlePlaySound(SoundType.MESSAGE_NO_ONLINE_USER, isMuteAll());
                return false;
            }

            // A talk is not started while the library is still recording.
            AnytimeTalkVoiceController.VoiceHandlingState voiceHandlingState
                    = mAnytimeTalkVoiceController.getVoiceHandlingState();
            // Only RECORDING blocks a start; any other voice handling state is allowed through.
            if (voiceHandlingState == AnytimeTalkVoiceController.VoiceHandlingState.RECORDING) {
                HostAppLog.d(LOG_TAG,
                        "[WARNING] handleStartTalk: Invalid VoiceHandlingState = "
                                + voiceHandlingState);
                handlePlaySound(SoundType.TALK_ERROR_STOPPED_SOUND, isMuteAll());
                return false;
            }

            // Open sco if possible.
            if (isOpenScoNeeded()) {
                if (!openSco()) {
                    HostAppLog.d(LOG_TAG, "[ERROR] handleStartTalk: Open Sco failed");
                    handlePlaySound(SoundType.TALK_ERROR_STOPPED_SOUND, isMuteAll());
                    return false;
                }
            }

            // Request to AnytimeTalk SDK
            if (!mAnytimeTalkVoiceController.startTalk(groupId, vibrationEnabled)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleStartTalk: startTalk failed: " + groupId);
                // SCO opened above is closed again when the SDK refuses the talk. The target state
                // is still NOT_TALKING here, so nothing else treats the link as in use.
                closeSco();
                handlePlaySound(SoundType.TALK_ERROR_STOPPED_SOUND, isMuteAll());
                return false;
            }

            // Finalize
            setMyTalkTargetState(AnytimeTalkVoiceController.TalkState.TALKING);
            handlePlaySound(SoundType.TALK_PREPARE_SOUND, isMuteAll());
            HostAppLog.d(LOG_TAG, "[SUCCEED] handleStartTalk: Done" + printMyTalkState());

            return true;
        }

        /**
         * Called when handling {@link #MSG_STOP_TALK} message from other bridges.
         */
        protected void handleStopTalk() {
            String groupId = getTargetGroupId();
            if (groupId == null || groupId.isEmpty()) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleStopTalk: Invalid group Id = " + groupId);
                return;
            }
            if (!getMyTalkTargetState().equals(AnytimeTalkVoiceController.TalkState.TALKING)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleStopTalk: Invalid TalkState"
                        + printMyTalkState());
                return;
            }
            // The target stays TALKING if the SDK refuses to stop, so a later stopTalk can try
            // again.
            if (!mAnytimeTalkVoiceController.stopTalk(groupId)) {
                HostAppLog.d(LOG_TAG, "[ERROR] handleStopTalk: stopTalk failed: " + groupId);
                return;
            }
            // The target is set to NOT_TALKING, which the coming stop event needs before it will
            // play the stop sound.
            setMyTalkTargetState(AnytimeTalkVoiceController.TalkState.NOT_TALKING);
            HostAppLog.d(LOG_TAG, "[SUCCEED] handleStopTalk: Done" + printMyTalkState());
        }

        /**
         * Check if abandon audio focus is needed or not.
         *
         * @return true if audio focus should be abandon, otherwise false is return
         */
        protected boolean isAbandonAudioFocusNeeded() {
            // Abandoning uses the same test as requesting, so focus taken for one sound is not
            // released while another sound is still counted.
            return isAudioFocusSetupPossible();
        }

        /**
         * Check if audio focus is possible to setup or not.
         *
         * @return true if audio focus setup is possible, otherwise false is return
         */
        protected boolean isAudioFocusSetupPossible() {
            // Focus is only touched when nobody else is talking and no prompt sound of ours is
            // still playing, so a request or abandon while either is active would cut off that
            // audio. Requesting and abandoning share this single test, so changing it changes
            // both.
            return getOtherTalkMainState().equals(AnytimeTalkVoiceController.TalkState.NOT_TALKING)
                    && isNullPlaySoundCounter();
        }

        /**
         * Check if close sco is needed or not.
         *
         * @return true if sco should be close, otherwise false
         */
        protected boolean isCloseScoNeeded() {
            return isScoSetupPossible();
        }

        /**
         * Check if user is group member of Anytime talk or not.
         *
         * @param groupId Group id
         * @param userId User id
         * @return true if user is group member, otherwise false is return
         */
        protected boolean isGroupMember(String groupId, String userId) {
            List<UserInfo> userInfoList = mAnytimeTalkVoiceController.getGroupUsers(groupId);
            if (userInfoList == null) {
                return false;
            }
            // An empty or null group list means nobody is a member.
            if (userInfoList.isEmpty()) {
                return false;
            }

            boolean flag = false;
            for (UserInfo info : userInfoList) {
                if (info.getId().equals(userId)) {
                    flag = true;
                    break;
                }
            }
            return flag;
        }

        /**
         * Check whether my talk stopped sound is playing or not.
         *
         * @return true if my talk stopped sound is playing, otherwise false is return
         */
        protected boolean isMyTalkStoppedSoundPlaying() {
            return mIsMyTalkStoppedSoundPlaying;
        }

        /**
         * Check if open sco is needed or not.
         *
         * @return true if sco should be open, otherwise false
         */
        protected boolean isOpenScoNeeded() {
            return isScoSetupPossible();
        }

        /**
         * Check if request audio focus is needed or not.
         *
         * @return true if audio focus should be requested, otherwise false is return
         */
        protected boolean isRequestAudioFocusNeeded() {
            return isAudioFocusSetupPossible();
        }

        /**
         * Check if sco setup for Bluetooth mic is possible or not.
         *
         * @return true if setup is possible, otherwise false is return
         */
        protected boolean isScoSetupPossible() {
            HostAppLog.d(LOG_TAG, "isScoSetupPossible(Target=" + getMyTalkTargetState()
                    + ", Main=" + getMyTalkMainState() + ")");
            // SCO is opened or closed only when both the local target state and the controller's
            // state say NOT_TALKING. A mismatch between the two means a talk is starting or
            // ending, and the link must stay as it is.
            return getMyTalkTargetState().equals(AnytimeTalkVoiceController.TalkState.NOT_TALKING)
                    && getMyTalkMainState().equals(AnytimeTalkVoiceController.TalkState.NOT_TALKING);
        }

        /**
         * Method for override. Override this method if want to handle message other than
         * above defined.
         *
         * @param msg Message defined in host app.
         */
        protected void onMessage(Message msg) {
            // Nothing done.
        }

        /**
         * Method for feature bridge to call when open Sco.
         *
         * @return true if open sco succeeded, otherwise false is return
         */
        protected boolean openSco() {
            // By default opening SCO always succeeds, so a talk start never fails at this step.
            HostAppLog.d(LOG_TAG, "openSco");
            return true;
        }

        /**
         * Returns a string containing current my talk state.
         *
         * @return talk state string
         */
        protected String printMyTalkState() {
            return "(Target=" + getMyTalkTargetState() + ",Main=" + getMyTalkMainState() + ","
                    + "Pfs="
                    + getPfsTalkStateString() + ")";
        }

        /**
         * Returns a string containing current other talk state.
         *
         * @return talk state string
         */
        protected String printOtherTalkState() {
            return "(Main=" + getOtherTalkMainState() + ")";
        }

        /**
         * Method for feature bridge to call when request {@link android.media.AudioManager
         * #requestAudioFocus}.
         *
         * @return true if request succeeded, otherwise false is return
         */
        protected boolean requestAudioFocus() {
            // By default the request always succeeds. Subclasses that override it can make sound
            // playing and the readout abort.
            HostAppLog.d(LOG_TAG, "requestAudioFocus");
            return true;
        }

        /**
         * Set my talk state in AnytimeTalk SDK.
         */
        protected void setMyTalkMainState(AnytimeTalkVoiceController.TalkState talkState) {
            // The controller's own state is written here, separate from mMyTalkState.
            mAnytimeTalkVoiceController.setMyTalkState(talkState);
            HostAppLog.d(LOG_TAG, "setMyTalkMainState" + printMyTalkState());
        }

        /**
         * Set my talk state.
         *
         * @param talkState AnytimeTalkVoiceController.TalkState
         */
        protected void setMyTalkTargetState(AnytimeTalkVoiceController.TalkState talkState) {
            mMyTalkState = talkState;
            HostAppLog.d(LOG_TAG, "setMyTalkTargetState" + printMyTalkState());
        }

        /**
         * Set other talk state.
         *
         * @param talkState AnytimeTalkVoiceController.TalkState
         */
        protected void setOtherTalkMainState(AnytimeTalkVoiceController.TalkState talkState) {
            mOtherTalkState = talkState;
        }
    }
}
