/*
 * Wraps one AudioCommunicator behind a facade for the AnytimeTalk voice feature, so that callers
 * work through this object rather than the communicator. Most public methods first check
 * mIsInitialized, which only the init callback sets on success, and then delegate; before that
 * they return false, null, -1 or an empty list, or they report UNKNOWN_ERROR to the caller's
 * callback. Connection events from the communicator pass through mConnectionEventListener, which
 * records network availability, forwards each event to every registered listener, and schedules a
 * sign-out on the main thread after an abnormal group change. Providers set by the app for
 * resources, settings, wearing state, activities and the accessory service are optional, and calls
 * that need them fall back to null, false or nothing while they are unset. The expected order is
 * init, then guarded calls, then release, which clears the initialized flag again.
 */
package com.velnenor.hdl.features.anytimetalk.voice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.anytimetalk.voice.app.AudioCommunicator;
import com.velnenor.anytimetalk.voice.app.CreateGroupCallback;
import com.velnenor.anytimetalk.voice.app.GetOfflineMessageCallback;
import com.velnenor.anytimetalk.voice.app.InitCallback;
import com.velnenor.anytimetalk.voice.app.JoinGroupCallback;
import com.velnenor.anytimetalk.voice.app.LeaveGroupCallback;
import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.app.ProtectGroupCallback;
import com.velnenor.anytimetalk.voice.app.ReservedMemberEventCallback;
import com.velnenor.anytimetalk.voice.app.SignInCallback;
import com.velnenor.anytimetalk.voice.app.SignInStateCallback;
import com.velnenor.anytimetalk.voice.app.SignOutCallback;
import com.velnenor.anytimetalk.voice.app.SoundRecordErrorCallback;
import com.velnenor.anytimetalk.voice.app.UrlEventCallback;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.avatarsound.SoundInfo;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.debug.VoiceDebugOption;
import com.velnenor.anytimetalk.voice.group.data.Group;
import com.velnenor.anytimetalk.voice.media.player.PlayOption;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.anytimetalk.voice.media.recorder.RecordOption;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.ui.item.AnytimeTalkGroupItem;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class provides implementation to most of the
 * features of AnytimeTalk Voice framework.
 */
public class AnytimeTalkVoiceController implements SoundPlayListener {

    public static final int GUEST_ID_START = 1;
    public static final String FEATURE_NAME = "hdl_feature_anytime_talk_voice";
    /**
     * Page number of AnytimeTalk
     */
    public static final int PAGE_NUMBER_MAX = 3;
    /**
     * Max audio file size of MyTalk
     */
    public static final int MY_TALK_RECORD_MAX_FILE_SIZE = 5;

    /**
     * Max audio file size of ReceivedTalk
     */
    public static final int RECEIVED_TALK_RECORD_MAX_FILE_SIZE = 5;

    /**
     * Returned by getGuestIdFromInvitedId while the controller is not initialized, before the
     * communicator is asked for the id.
     */
    public static final int GUEST_ID_ERROR = -1;
    private static final int TOKEN_EXPIRED_ERROR_START_HANDLE_DELAY_IN_MILLIS = 2000;

    /**
     * Detailed group talk state
     */
    public enum GroupTalkState {
        /**
         * Each value is produced by getGroupTalkState from the group's talking member ids compared
         * with the user's own id.
         */
        ONLY_ME_TALKING,
        OTHER_EXCEPT_ME_TALKING,
        ME_AND_OTHER_TALKING,
        /**
         * Returned when the talking member list is null or empty, whoever the current user is.
         */
        NOBODY_TALKING,
        /**
         * Returned by getGroupTalkState before init or for a null group id.
         */
        UNKNOWN
    }
    /**
     * Stored in mVoiceHandlingSate under mStateLock and starting at WAITING; this class only keeps
     * the value callers set and never changes it on its own.
     */
    public enum VoiceHandlingState {
        RECORDING,
        PLAYING,
        WAITING
    }
    private static final Class<AnytimeTalkVoiceController> LOG_TAG = AnytimeTalkVoiceController.class;
    /**
     * Built in the constructor from the application context and used for every voice, group and
     * sign-in operation; release() shuts it down, but the same instance remains in this field.
     */
    private final AudioCommunicator mAudioCommunicator;
    /**
     * Read by isAnytimeTalkEnabled, and its stored account is cleared when the sign-out after an
     * abnormal group change succeeds.
     */
    private final AnytimeTalkSettings mAnytimeTalkSettings;
    /**
     * Read by nearly every guard in this class. It becomes true only in mInitCallback on SUCCEEDED
     * and goes back to false in release().
     */
    private boolean mIsInitialized = false;
    /*
    * If true, the last talk is forcibly disconnected.
    * If false, the last talk is not forcibly disconnected.
    */
    private boolean mIsLastTalkAutoDisconnected = false;

    /*
    * Flag to fetch current network availability status locally.
    * Default true.
    */
    private boolean mIsNetworkAvailable = true;

    /**
     * The app's init listener, replaced on each init call and set to null by release, so a result
     * that arrives after release is not forwarded.
     */
    private InitCallback mInitListener = null;
    /**
     * Initialization is only marked done on SUCCEEDED, so every guarded method stays a no-op until
     * then. Every result, failure included, is forwarded to mInitListener.
     */
    private InitCallback mInitCallback = new InitCallback() {

        @Override
        public void onResult(ResultType resultType) {
            HostAppLog.d(LOG_TAG, "InitCallback :" + resultType);
            if (resultType == ResultType.SUCCEEDED) {
                mIsInitialized = true;
            }
            if (mInitListener != null) {
                mInitListener.onResult(resultType);
            }
        }

    };

    /**
     * The copy-on-write list lets the dispatch loops iterate a snapshot while listeners register
     * or unregister during a callback, and addIfAbsent keeps each listener in the list once, so it
     * receives each event once.
     */
    private CopyOnWriteArrayList<ConnectionEventListener> mConnectionEventListenerList
            = new CopyOnWriteArrayList<>();
    /**
     * Receives notifyKeyPressDetected calls and follows the same snapshot and no-duplicate rules
     * as the connection listener list.
     */
    private CopyOnWriteArrayList<KeyPressDetectionListener> mKeyPressDetectionListenerList = new CopyOnWriteArrayList<>();
    /**
     * Receives notifyGestureDetected calls and follows the same snapshot and no-duplicate rules as
     * the connection listener list.
     */
    private CopyOnWriteArrayList<GestureDetectionListener> mGestureDetectionListenerList = new CopyOnWriteArrayList<>();
    private final Context mContext;

    /**
     * Guards the three fields below. Every getter and setter for them synchronizes on this object,
     * so a value written on one thread is seen on another.
     */
    private final Object mStateLock = new Object();
    private TalkState mMyTalkSate = TalkState.NOT_TALKING;
    private VoiceHandlingState mVoiceHandlingSate = VoiceHandlingState.WAITING;
    /**
     * Stays null until setVoiceStampPlayInfo is called, and only the reference is guarded, not the
     * fields of the holder.
     */
    private VoiceStampPlayInfo mVoiceStampPlayInfo;

    /**
     * Source for getString, getText and getDrawable, which return null while it is unset.
     * removeResProvider sets it back to null.
     */
    private AnytimeTalkResProvider mResProvider;
    /**
     * Each of these providers is optional. The methods that use them check for null and then do
     * nothing or return false.
     */
    private ActivityStarter mActivityStarter;
    private AccessoryServiceStarter mAccessoryServiceStarter;
    private SettingsProvider mSettingsProvider;
    private StateProvider mStateProvider;
    /**
     * Bound to the main looper, so the sign-out runnable always runs on the main thread, whatever
     * thread reported the error.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Signs out with the client id read through the resource provider. On SIGN_OUT_SUCCEEDED it
     * clears the shared group item list and the stored account; any other result is only logged.
     */
    private final Runnable mHandleAbnormalGroupChange = new Runnable() {
        @Override
        public void run() {
            // The key comes from the app's string resource and the value from mResProvider. With
            // no provider set, the id is null and signOut receives null.
            final String id = getString(mContext.getString(R.string.default_web_rtc_client_id));
            SignOutCallback signOutCallback = new SignOutCallback() {
                @Override
                public void onResult(SignOutCallback.ResultType resultType) {
                    HostAppLog.d(LOG_TAG, "signOut result = " + resultType);
                    if (resultType == SignOutCallback.ResultType.SIGN_OUT_SUCCEEDED) {
                        AnytimeTalkGroupItem.clearList();
                        mAnytimeTalkSettings.setGoogleAccount(null);
                    }
                }
            };
            // A false return means the communicator did not accept the request, and no callback
            // result is expected then. That case is only logged.
            if (!signOut(id, signOutCallback)) {
                HostAppLog.d(LOG_TAG, "signOut failed");
            }
        }
    };

    /**
     * Passed to the communicator in init. Each callback is forwarded, in registration order, to
     * every listener registered with registerConnectionEventListener.
     */
    ConnectionEventListener mConnectionEventListener = new ConnectionEventListener() {

        @Override
        public void onAvatarSoundArrived(String groupId, AvatarSound.Type type, String userId) {
            for (ConnectionEventListener connectionEventListener: mConnectionEventListenerList) {
                connectionEventListener.onAvatarSoundArrived(groupId, type, userId);
            }
        }

        @Override
        public void onAvatarSoundReceived(String groupId, String userId, AvatarSound.Type type,
                                          String urlString) {

            for (ConnectionEventListener connectionEventListener: mConnectionEventListenerList) {
                connectionEventListener.onAvatarSoundReceived(groupId, userId, type, urlString);
            }

        }

        @Override
        public void onError(String groupId, ErrorType type) {
            for (ConnectionEventListener connectionEventListener: mConnectionEventListenerList) {
                connectionEventListener.onError(groupId, type);
            }
            // Listeners hear the error before the sign-out is scheduled. Removing any pending run
            // before posting collapses a burst of errors into one sign-out; for example, three
            // errors arriving before the main thread gets to the queue lead to a single run.
            if (type == ErrorType.ABNORMAL_GROUP_CHANGE) {
                // Remove the abnormal group change error handler,
                // and re-request sign out processing.
                mHandler.removeCallbacks(mHandleAbnormalGroupChange);
                mHandler.post(mHandleAbnormalGroupChange);
            }
        }

        @Override
        public void onExpiredAccessIdRemoved(String groupId, String accessId, int guestId) {
            for (ConnectionEventListener connectionEventListener: mConnectionEventListenerList) {
                connectionEventListener.onExpiredAccessIdRemoved(groupId, accessId, guestId);
            }

        }

        @Override
        public void onGroupProtected(String groupId) {
            for (ConnectionEventListener connectionEventListener: mConnectionEventListenerList) {
                connectionEventListener.onGroupProtected(groupId);
            }

        }

        @Override
        public void onGroupUnprotected(String groupId) {
            for (ConnectionEventListener connectionEventListener: mConnectionEventListenerList) {
                connectionEventListener.onGroupUnprotected(groupId);
            }

        }

        @Override
        public void onMyOnlineStateChanged(String groupId, OnlineState onlineState) {
            for (ConnectionEventListener connectionEventListener: mConnectionEventListenerList) {
                connectionEventListener.onMyOnlineStateChanged(groupId, onlineState);
            }

        }

        @Override
        public void onMyTalkStarted(String groupId) {
            for (ConnectionEventListener connectionEventListener: mConnectionEventListenerList) {
                connectionEventListener.onMyTalkStarted(groupId);
            }

        }

        @Override
        public void onMyTalkStopped(String groupId) {
            for (ConnectionEventListener connectionEventListener: mConnectionEventListenerList) {
                connectionEventListener.onMyTalkStopped(groupId);
            }

        }

        @Override
        public void onNetworkStateChanged(boolean isOnline) {

            // Keep the network state locally
            mIsNetworkAvailable = isOnline;

            // The field is written before this loop, so a listener that calls isNetworkAvailable
            // from its callback already sees the new value.
            for (ConnectionEventListener connectionEventListener: mConnectionEventListenerList) {
                connectionEventListener.onNetworkStateChanged(isOnline);
            }

        }

        @Override
        public void onOnlineStateChanged(String groupId, UserInfo userInfo) {
            for (ConnectionEventListener connectionEventListener: mConnectionEventListenerList) {
                connectionEventListener.onOnlineStateChanged(groupId, userInfo);
            }

        }

        @Override
        public void onTalkError(String groupId, TalkErrorType type, UserInfo userInfo) {
            for (ConnectionEventListener connectionEventListener: mConnectionEventListenerList) {
                connectionEventListener.onTalkError(groupId, type, userInfo);
            }

        }

        @Override
        public void onTalkStarted(String groupId, UserInfo userInfo) {
            for (ConnectionEventListener connectionEventListener: mConnectionEventListenerList) {
                connectionEventListener.onTalkStarted(groupId, userInfo);
            }

        }

        @Override
        public void onTalkStopped(String groupId, UserInfo userInfo) {
            for (ConnectionEventListener connectionEventListener: mConnectionEventListenerList) {
                connectionEventListener.onTalkStopped(groupId, userInfo);
            }

        }

        @Override
        public void onUserFound(String groupId, UserInfo userInfo) {
            for (ConnectionEventListener connectionEventListener: mConnectionEventListenerList) {
                connectionEventListener.onUserFound(groupId, userInfo);
            }

        }

        @Override
        public void onUserLeft(String groupId, String userId) {
            for (ConnectionEventListener connectionEventListener: mConnectionEventListenerList) {
                connectionEventListener.onUserLeft(groupId, userId);
            }

        }

    };

    /**
     * Only sets up the communicator and settings. Nothing is usable until init succeeds. The
     * application context is passed to the communicator so that it is not tied to the lifetime of
     * the given context.
     */
    public AnytimeTalkVoiceController(Context context) {
        mContext = context;
        mAudioCommunicator = new AudioCommunicator(mContext.getApplicationContext());
        mAnytimeTalkSettings = new AnytimeTalkSettings(mContext);
    }

    /**
     * Picks the first group from getGroups. Returns null before init, when the list is null, or
     * when the list is empty.
     */
    private Group getTargetGroup() {
        List<Group> groupList = getGroups();
        if (groupList != null && groupList.size() > 0) {
            return groupList.get(0);
        } else {
            return null;
        }
    }

    private boolean isResProviderReady() {
        return mResProvider != null;
    }

    /**
     * Does nothing before init. There is no return value or callback to tell the caller.
     */
    public void callOfflineMember(String groupId, String guestId) {
        if (!mIsInitialized) {
            return;
        }
        mAudioCommunicator.sendOfflineMessage(groupId, guestId);
    }

    /**
     * The && short-circuits, so before init the communicator is never called and false is
     * returned.
     */
    public boolean cancelJoin(Uri uri, String groupId, LeaveGroupCallback callback) {
        return mIsInitialized && mAudioCommunicator.cancelJoin(uri, groupId, callback);
    }

    public boolean createGroup(String groupName, String groupId, CreateGroupCallback callback) {
        return mIsInitialized && mAudioCommunicator.createGroup(groupName, groupId, callback);
    }

    /**
     * Before init the callback's onError receives UNKNOWN_ERROR at once, on the caller's thread.
     * The callback must therefore be non-null even on that path.
     */
    public void createMessagingUrl(String groupId, String recipientId, String sender,
            int guestId, long timeoutInMinutes, UrlEventCallback callback) {
        if (!mIsInitialized) {
            callback.onError(UrlEventCallback.ResultType.UNKNOWN_ERROR);
            return;
        }
        mAudioCommunicator
                .createMessagingUrl(groupId, recipientId, sender, guestId, timeoutInMinutes, callback);
    }

    /**
     * Creates one URI to invite user.
     *
     * @param groupId what group to invite user.
     * @param recipientId the recipient
     * @param sender The user id of inviter
     * @param numberOfGuest number of guests.
     * @param guestIdList A list of guests.
     * @param timeoutInMinutes Valid time of URI in minutes.
     * @param callback A callback method must implements.
     *            You can get URI in this.
     */
    public void createMessagingUrl(String groupId, String recipientId, String sender,
            int numberOfGuest, List<String> guestIdList, long timeoutInMinutes, UrlEventCallback callback) {
        // Same guard as the other overloads: report UNKNOWN_ERROR through onError and skip the
        // communicator.
        if (!mIsInitialized) {
            callback.onError(UrlEventCallback.ResultType.UNKNOWN_ERROR);
            return;
        }
        mAudioCommunicator
                .createMessagingUrl(groupId, recipientId, sender, numberOfGuest, guestIdList, timeoutInMinutes, callback);
    }

    /**
     * Creates one URI to invite user.
     *
     * @param groupId what group to invite user.
     * @param recipientId the recipient
     * @param sender The user id of inviter
     * @param duration Valid time of URI.
     * @param callback A callback method must implements.
     *            You can get URI in this.
     */
    public void createMessagingUrl(String groupId, String recipientId, String sender,
            long duration, UrlEventCallback callback) {
        // Same guard as the other overloads: report UNKNOWN_ERROR through onError and skip the
        // communicator.
        if (!mIsInitialized) {
            callback.onError(UrlEventCallback.ResultType.UNKNOWN_ERROR);
            return;
        }
        mAudioCommunicator
                .createMessagingUrl(groupId, recipientId, sender, duration, callback);
    }

    /**
     * Generate uri for accept or deny room invitation got from {@code String groupId}
     *
     * @param groupId id of the group
     * @param hostId user id of host
     * @param recipientId user id of recipient
     * @param callback result of operation will be sent via {@link UrlEventCallback}
     */
    public void createRoomInvitationUri(String groupId, String hostId,
                                        String recipientId, UrlEventCallback callback) {
        // Reports UNKNOWN_ERROR through onError before init, the same way as the messaging URL
        // methods.
        if (!mIsInitialized) {
            callback.onError(UrlEventCallback.ResultType.UNKNOWN_ERROR);
            return;
        }
        mAudioCommunicator
                .createRoomInvitationUri(groupId, hostId, recipientId, callback);
    }

    public boolean customAvatarSoundExist(AvatarSound.Type type) {
        return mIsInitialized && mAudioCommunicator.customAvatarSoundExist(type);
    }

    public boolean deleteCustomAvatarSound(AvatarSound.Type type) {
        return mIsInitialized && mAudioCommunicator.deleteCustomAvatarSound(type);
    }

    public boolean deleteReceivedAvatarSound() {
        return mIsInitialized && mAudioCommunicator.deleteReceivedAvatarSound();
    }

    public boolean deleteReceivedData() {
        return mIsInitialized && mAudioCommunicator.deleteReceivedData();
    }

    public boolean deleteReceivedData(String groupId) {
        return mIsInitialized && mAudioCommunicator.deleteReceivedData(groupId);
    }

    /**
     * Delegates to the communicator's cancelInvite. Before init the callback's onResult gets
     * UNKNOWN_ERROR instead.
     */
    public void denyInvite(String groupId, String reservedAccessId,
            ReservedMemberEventCallback callback) {
        if (!mIsInitialized) {
            callback.onResult(ReservedMemberEventCallback.ResultType.UNKNOWN_ERROR);
            return;
        }
        mAudioCommunicator.cancelInvite(groupId, reservedAccessId, callback);
    }

    public String getApiVersion() {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.getApiVersion();
    }

    /**
     * Returns -1 before init, so a caller can tell that case apart from a real preset count.
     */
    public int getAvatarSoundPresetSize() {
        if (!mIsInitialized) {
            return -1;
        }
        return mAudioCommunicator.getAvatarSoundPresetSize();
    }

    public AvatarSound.SettingEx getAvatarSoundSetting(AvatarSound.Type type) {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.getAvatarSoundSettingEx(type);
    }

    public SoundInfo getCustomAvatarSoundInfo(AvatarSound.Type type ) {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.getCustomAvatarSoundInfo(type);
    }

    /**
     * Needs no init, only a resource provider. It returns null when none is set.
     */
    public Drawable getDrawable(String key) {
        if (isResProviderReady()) {
            return mResProvider.getDrawable(key);
        }
        return null;
    }

    /**
     * Searches linearly through getGroups. Returns null before init or when no id matches. The
     * given id is the receiver of equals, so it must be non-null whenever the list has entries.
     */
    public Group getGroup(String groupId) {
        List<Group> groupList = getGroups();
        if (groupList == null) {
            return null;
        }
        for (Group group: groupList) {
            if (groupId.equals(group.getId())) {
                return group;
            }
        }

        return null;
    }

    /**
     * Builds the state from the talking member ids and the user's own id. For example, talking
     * ["a","b"] with own id "a" gives ME_AND_OTHER_TALKING, ["a"] gives ONLY_ME_TALKING, and ["b"]
     * gives OTHER_EXCEPT_ME_TALKING.
     */
    public GroupTalkState getGroupTalkState(String groupId) {
        if (!mIsInitialized || groupId == null) {
            return GroupTalkState.UNKNOWN;
        }

        List<String> talkingMembers = getTalkingMembers(groupId);

        if (talkingMembers == null || talkingMembers.isEmpty()) {
            return GroupTalkState.NOBODY_TALKING;

        } else {
            // Get my user id
            String myUserId = null;
            // If no own user info is available, myUserId stays null, and a list of real ids does
            // not contain null, so the result is OTHER_EXCEPT_ME_TALKING.
            UserInfo myUserInfo = getMyUserInfo(groupId);
            if (myUserInfo != null) {
                myUserId = myUserInfo.getId();
            }

            if (!talkingMembers.contains(myUserId)) {
                return GroupTalkState.OTHER_EXCEPT_ME_TALKING;

            } else if (talkingMembers.contains(myUserId) && talkingMembers.size() > 1) {
                return GroupTalkState.ME_AND_OTHER_TALKING;

            } else if (talkingMembers.contains(myUserId)) {
                return GroupTalkState.ONLY_ME_TALKING;
            }
        }

        // no matching case
        return GroupTalkState.UNKNOWN;
    }

    public List<UserInfo> getGroupUsers(String groupId) {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.getGroupUsers(groupId);
    }

    public List<Group> getGroups() {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.getGroups();
    }

    /**
     * Passes the invited id to the communicator as a reserved access id and returns that guest id,
     * or GUEST_ID_ERROR before init.
     */
    public int getGuestIdFromInvitedId(String groupId, String invitedId) {
        if (!mIsInitialized) {
            return GUEST_ID_ERROR;
        }
        return mAudioCommunicator.getGuestIdFromReservedAccessId(groupId, invitedId);
    }

    /**
     * Unlike most getters here, it returns an empty list rather than null before init, so callers
     * can iterate without a null check.
     */
    public List<String> getInvitedIdList(String groupId) {
        if (!mIsInitialized) {
            return Collections.emptyList();

        }
        return mAudioCommunicator.getReservedAccessIds(groupId);
    }

    public void getMessagingUrl(Intent intent, UrlEventCallback callback) {
        if (!mIsInitialized) {
            callback.onError(UrlEventCallback.ResultType.UNKNOWN_ERROR);
            return;
        }
        mAudioCommunicator.getMessagingUrl(intent, callback);
    }

    public OnlineState getMyOnlineState(String groupId) {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.getMyOnlineState(groupId);
    }

    /**
     * Returns null before init. Otherwise it returns the communicator's debug recordings of the
     * user's own talk.
     */
    public File[] getMyTalkRecordedFilesForDebug() {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.getMyTalkRecordedFilesForDebug();
    }

    /**
     * Needs no init. This value is only what setMyTalkState last stored, and it starts at
     * NOT_TALKING.
     */
    public TalkState getMyTalkState() {
        synchronized (mStateLock) {
            return mMyTalkSate;
        }
    }

    public UserInfo getMyUserInfo(String groupId) {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.getMyUserInfo(groupId);
    }

    public void getOfflineMessage(String groupId, GetOfflineMessageCallback callback) {
        if (!mIsInitialized) {
            callback.onResult(GetOfflineMessageCallback.ResultType.UNKNOWN_ERROR, null);
            return;
        }
        mAudioCommunicator.getOfflineMessage(groupId, callback);
    }

    public OnlineState getOnlineState(String groupId, String userId) {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.getOnlineState(groupId, userId);
    }

    /**
     * Returns null before init. Otherwise it returns the communicator's debug recordings of
     * received talk.
     */
    public File[] getReceivedTalkRecordedFilesForDebug() {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.getReceivedTalkRecordedFilesForDebug();
    }

    /**
     * Not guarded by init, so the sign-in state can be checked before or after initialization.
     */
    public boolean getSignInState(SignInStateCallback callback) {
        return mAudioCommunicator.getSignInState(callback);
    }

    public String getString(String key) {
        if (isResProviderReady()) {
            return mResProvider.getString(key);
        }
        return null;
    }

    /**
     * Passes the format arguments on to the provider. Returns null when no provider is set.
     */
    public String getString(String key, Object... formatArgs) {
        if (isResProviderReady()) {
            return mResProvider.getString(key, formatArgs);
        }
        return null;
    }

    /**
     * Returns null before init. getGroupTalkState treats null the same as an empty list.
     */
    public List<String> getTalkingMembers(String groupId) {

        if (!mIsInitialized) {
            return null;
        }

        return mAudioCommunicator.getTalkingMembers(groupId);
    }

    /**
     * Returns the id of the first group from getTargetGroup, or null when there is no group or
     * init has not succeeded.
     */
    public String getTargetGroupId() {
        Group group = getTargetGroup();
        if (group != null) {
            return group.getId();
        } else {
            return null;
        }
    }

    public CharSequence getText(String key) {
        if (isResProviderReady()) {
            return mResProvider.getText(key);
        }
        return null;
    }

    public UserInfo getUserInfo(String groupId, String userId) {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.getUserInfo(groupId, userId);
    }

    public VoiceHandlingState getVoiceHandlingState() {
        synchronized (mStateLock) {
            return mVoiceHandlingSate;
        }
    }

    public VoiceStampPlayInfo getVoiceStampPlayInfo() {
        synchronized (mStateLock) {
            return mVoiceStampPlayInfo;
        }
    }

    /**
     * Not guarded by init. It passes null as the only argument to the communicator's error
     * handler.
     */
    public boolean handleExternalApiErrorIfNeeded() {
        return mAudioCommunicator.handleGoogleApiErrorIfNeeded(null);
    }

    /**
     * Not guarded by init. It passes the activity and null to the communicator's two-argument
     * error handler.
     */
    public boolean handleExternalApiErrorIfNeeded(Activity activity) {
        return mAudioCommunicator.handleGoogleApiErrorIfNeeded(activity, null);
    }

    /**
     * The listener is stored before the communicator starts, so a result delivered during this
     * call still reaches it. The returned boolean is only what the communicator's init returns,
     * and the initialized flag changes only in mInitCallback.
     */
    public boolean init(InitCallback initCallback) {
        mInitListener = initCallback;
        boolean result = mAudioCommunicator.init(mInitCallback, mConnectionEventListener);
        HostAppLog.d(LOG_TAG, "AudioCommunicator#init() " + result);
        return result;
    }

    /**
     * Checks five fixed key codes through the settings provider and returns at the first active
     * one. It is false for all of them when no provider is set.
     */
    public boolean isAnyTalkKeyAssignmentActive() {
        return isTalkKeyAssignmentActive(10) || isTalkKeyAssignmentActive(11) || isTalkKeyAssignmentActive(12)
                || isTalkKeyAssignmentActive(13) || isTalkKeyAssignmentActive(23);
    }

    public boolean isAnytimeTalkEnabled() {
        return mAnytimeTalkSettings.isAnytimeTalkEnabled();
    }

    /**
     * The communicator takes the type as its string form, so a null type fails here rather than
     * being passed on.
     */
    public boolean isAvatarSoundDataExist(String groupId, AvatarSound.Type type) {
        return mIsInitialized && mAudioCommunicator.isAvatarSoundExist(groupId, type.toString());
    }

    /**
     * Looks up the accessory feature by name and casts it. The answer is the connection state of
     * the last accessory that feature reports.
     */
    public boolean isDeviceConnected() {
        final AccessoryController accessoryController
                = (AccessoryController) Feature.get("hdl_feature_accessory", mContext);
        return accessoryController.getLastAccessory().isConnected();
    }

    /**
     * Returns false while no settings provider is set.
     */
    public boolean isHeadGestureResponseEnabled() {
        return mSettingsProvider != null && mSettingsProvider.isHeadGestureResponseEnabled();
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * Flag to check the last talk is forcibly disconnected or not.
     *
     * @return True if it is forcibly disconnected.
     *         False if not.
     */
    public boolean isLastTalkAutoDisconnected() {
        // Returns only what setLastTalkAutoDisconnected last stored. It starts as false, and
        // nothing in this class sets it.
        return mIsLastTalkAutoDisconnected;
    }

    public boolean isNetworkAvailable() {
        HostAppLog.d(LOG_TAG, "isNetworkAvailable: " + mIsNetworkAvailable);
        // Returns the last value from onNetworkStateChanged, and true until the first such event
        // arrives.
        return mIsNetworkAvailable;
    }

    public boolean isPresetAvatarSound(AvatarSound.Type type) {
        return mIsInitialized && mAudioCommunicator.isPresetAvatarSound(type);
    }

    /**
     * Like isAvatarSoundDataExist, it passes the type as a string and returns false before init.
     */
    public boolean isPresetReceivedAvatarSound(String guestId, AvatarSound.Type type) {
        return mIsInitialized && mAudioCommunicator.isPresetReceivedAvatarSound(guestId, type.toString());
    }

    public boolean isProtectedRoom(String groupId) {
        return mIsInitialized && mAudioCommunicator.isProtectedRoom(groupId);
    }

    public boolean isTalkKeyAssignmentActive(int keyCode) {
        // Returns false while no settings provider is set, so every check in
        // isAnyTalkKeyAssignmentActive is false then.
        return mSettingsProvider != null && mSettingsProvider.isTalkKeyAssignmentActive(keyCode);
    }

    /**
     * Returns the result directly rather than through a callback, with UNKNOWN_ERROR before init.
     */
    public UrlEventCallback.ResultType isValidUri(Uri uri, String accessId) {
        if (!mIsInitialized) {
            return UrlEventCallback.ResultType.UNKNOWN_ERROR;
        }
        return mAudioCommunicator.isValidUri(uri, accessId);
    }

    /**
     * Returns false while no state provider is set.
     */
    public boolean isWearing() {
        return mStateProvider != null && mStateProvider.isWearing();
    }

    /**
     * The Uri and String overloads differ only in how the invitation reaches the communicator.
     * Both return false before init.
     */
    public boolean joinToGroup(Uri uri, String accessId, JoinGroupCallback callback) {
        return mIsInitialized && mAudioCommunicator.joinToGroup(uri, accessId, callback);
    }

    public boolean joinToGroup(String content, String accessId, JoinGroupCallback callback) {
        return mIsInitialized && mAudioCommunicator.joinToGroup(content, accessId, callback);
    }

    public boolean leaveGroup(String groupId, LeaveGroupCallback callback) {
        return mIsInitialized && mAudioCommunicator.leaveGroup(groupId, callback);
    }

    /**
     * Calls every registered gesture listener in registration order on the calling thread. It does
     * nothing when none are registered.
     */
    public void notifyGestureDetected() {
        for (GestureDetectionListener listener: mGestureDetectionListenerList) {
            listener.onGestureDetected();
        }
    }

    /**
     * Calls every registered key-press listener in registration order on the calling thread.
     */
    public void notifyKeyPressDetected() {
        for (KeyPressDetectionListener listener: mKeyPressDetectionListenerList) {
            listener.onKeyPressDetected();
        }
    }

    /**
     * Does nothing. The play methods here pass on the caller's own SoundPlayListener, not this
     * object.
     */
    @Override
    public void onCompletion(int id) {
        /* stub */
    }

    @Override
    public void onError(int id, int result, int error) {
        /* stub */
    }

    @Override
    public void onPrepared(int id) {
        /* stub */
    }

    @Override
    public void onStarted(int id) {
        /* stub */
    }

    @Override
    public void onStopped(int id) {
        /* stub */
    }

    /**
     * Plays the given setting for the type. The overload below leaves the setting choice to the
     * communicator.
     */
    public boolean playAvatarSound(AvatarSound.Type type, AvatarSound.SettingEx item, PlayOption option, SoundPlayListener callback) {
        return mIsInitialized && mAudioCommunicator.playAvatarSound(type, item, option, callback);
    }

    public boolean playAvatarSound(AvatarSound.Type type, PlayOption option, SoundPlayListener callback) {
        return mIsInitialized && mAudioCommunicator.playAvatarSound(type, option, callback);
    }

    /**
     * Passes the type to the communicator in its string form, like the other received-sound
     * lookups.
     */
    public boolean playReceivedAvatarSound(String guestId, AvatarSound.Type type, PlayOption option, SoundPlayListener callback) {
        return mIsInitialized && mAudioCommunicator.playReceivedSound(guestId, type.toString(), option, callback);
    }

    public boolean playReceivedAvatarSound(String guestId, PlayOption option, SoundPlayListener callback) {
        return mIsInitialized && mAudioCommunicator.playReceivedSound(guestId, option, callback);
    }

    public boolean protectGroup(String groupId, ProtectGroupCallback callback) {
        return mIsInitialized && mAudioCommunicator.protectGroup(groupId, callback);
    }

    /**
     * A listener that is already registered is not added again, so one unregister call removes it
     * completely.
     */
    public void registerConnectionEventListener(ConnectionEventListener listener) {
        mConnectionEventListenerList.addIfAbsent(listener);
    }

    public void registerGestureDetectionListener(GestureDetectionListener listener) {
        mGestureDetectionListenerList.addIfAbsent(listener);
    }

    public void registerKeyPressDetectionListener(KeyPressDetectionListener listener) {
        mKeyPressDetectionListenerList.addIfAbsent(listener);
    }

    /**
     * Clears the flag before the communicator is released, so guarded calls return early from that
     * point. Registered event listeners and providers are kept for a later init.
     */
    public void release() {
        mIsInitialized = false;
        mInitListener = null;
        HostAppLog.d(LOG_TAG, "call AudioCommunicator#release()");

        mAudioCommunicator.release();
    }

    /**
     * After this, the string, text and drawable getters return null until a new provider is set.
     */
    public void removeResProvider() {
        mResProvider = null;
    }

    /**
     * Delegates to the communicator's kickOutMemberFromRoom. It does nothing before init and gives
     * no result.
     */
    public void removeUser(String groupId, String userId) {
        if (!mIsInitialized) {
            return;
        }
        mAudioCommunicator.kickOutMemberFromRoom(groupId, userId);
    }

    /**
     * Returns the communicator's string result, or null before init. Callers cannot tell a
     * not-initialized null from a null returned by the communicator.
     */
    public String sendAvatarSound(String groupId, AvatarSound.Type type, String guistId) {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.sendAvatarSound(groupId, type, guistId);
    }

    public String sendAvatarSound(String groupId, AvatarSound.Type type, String guistId, String message) {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.sendAvatarSound(groupId, type, guistId, message);
    }

    /**
     * Sends to a list of guest ids with a message. Before init it returns null, like the
     * single-guest overloads.
     */
    public String sendAvatarSound(String groupId, AvatarSound.Type type, List<String> guestIdList, String message) {
        if (!mIsInitialized) {
            return null;
        }
        return mAudioCommunicator.sendAvatarSound(groupId, type, guestIdList, message);
    }

    public void setActivityStarter(ActivityStarter activityStarter) {
        mActivityStarter = activityStarter;
    }

    /**
     * Sets what starts the accessory service, which initializes this controller.
     */
    public void setAccessoryServiceStarter(AccessoryServiceStarter accessoryServiceStarter) {
        mAccessoryServiceStarter = accessoryServiceStarter;
    }

    /**
     * Starts the accessory service through the starter set by the app; nothing happens while none
     * is set.
     */
    public void startAccessoryService() {
        // Does nothing while no starter is set.
        if (mAccessoryServiceStarter != null) {
            mAccessoryServiceStarter.startAccessoryService();
        }
    }

    /**
     * Writes to the shared debug option singleton rather than the communicator, but like the other
     * setters it is ignored before init.
     */
    public void setAlwaysRefreshNwTokenEnabled(boolean enabled) {
        if (!mIsInitialized) {
            return;
        }
        VoiceDebugOption.getInstance().setAlwaysRefreshNwTokenEnabled(enabled);
    }

    public boolean setAvatarSoundSetting(AvatarSound.Type type,
            AvatarSound.SettingEx item) {
        return mIsInitialized && mAudioCommunicator.setAvatarSoundSettingEx(type, item);
    }

    public void setEnableNoiseFilter(boolean enabled) {
        if (!mIsInitialized) {
            return;
        }
        mAudioCommunicator.setEnableNoiseFilter(enabled);
    }

    /**
     * Set isLastTalkAutoDisconnected
     *
     * @param stop True if the last talk is forcibly disconnected.
     *             False if the last talk is not forcibly disconnected.
     */
    public void setLastTalkAutoDisconnected(boolean stop) {
        mIsLastTalkAutoDisconnected = stop;
    }

    public void setMyTalkRecordForDebug(boolean b) {
        if (!mIsInitialized) {
            return;
        }
        mAudioCommunicator.setMyTalkRecordForDebug(b);
    }

    /**
     * The size is in megabytes, as the parameter name shows, and the call is ignored before init.
     * The class constants for these limits are not applied here.
     */
    public void setMyTalkRecordMaxFileSize(int maxFileSizeInMbyte) {
        if (!mIsInitialized) {
            return;
        }
        mAudioCommunicator.setMyTalkRecordMaxFileSize(maxFileSizeInMbyte);
    }

    /**
     * Replaces the stored state under mStateLock. This class never changes it by itself.
     */
    public void setMyTalkState(TalkState talkState) {
        synchronized (mStateLock) {
            mMyTalkSate = talkState;
        }
    }

    public boolean setOnlineState(String groupId, OnlineState state) {
        return mIsInitialized && mAudioCommunicator.setOnlineState(groupId, state);
    }

    public void setReceivedTalkRecordForDebug(boolean b) {
        if (!mIsInitialized) {
            return;
        }
        mAudioCommunicator.setReceivedTalkRecordForDebug(b);
    }

    public void setReceivedTalkRecordMaxFileSize(int maxFileSizeInMbyte) {
        if (!mIsInitialized) {
            return;
        }
        mAudioCommunicator.setReceivedTalkRecordMaxFileSize(maxFileSizeInMbyte);
    }

    /**
     * Replaces any earlier provider. Resource lookups use it from the next call on.
     */
    public void setResProvider(AnytimeTalkResProvider resProvider) {
        mResProvider = resProvider;
    }

    public void setRtcIceTransportPolicyRelay(boolean enabled) {
        if (!mIsInitialized) {
            return;
        }
        mAudioCommunicator.setRtcIceTransportPolicyRelay(enabled);
    }

    public void setSettingsProvider(SettingsProvider settingsProvider) {
        mSettingsProvider = settingsProvider;
    }

    public void setShowToastForCandidateTypeEnabled(boolean enabled) {
        if (!mIsInitialized) {
            return;
        }
        VoiceDebugOption.getInstance().setShowToastForCandidateTypeEnabled(enabled);
    }

    public void setSpeakerMute(boolean state) {
        if (!mIsInitialized) {
            return;
        }
        mAudioCommunicator.setSpeakerMute(state);
    }

    public void setStateProvider(StateProvider stateProvider) {
        mStateProvider = stateProvider;
    }

    /**
     * Does nothing while no settings provider is set.
     */
    public void setTalkKeyAssignment() {
        if (mSettingsProvider != null) {
            mSettingsProvider.setTalkKeyAssignment();
        }
    }

    public void setTurnAllCountryEnabled(boolean enabled) {
        if (!mIsInitialized) {
            return;
        }
        VoiceDebugOption.getInstance().setTurnAllCountryEnabled(enabled);
    }

    public void setTurnOverTcpOnly(boolean enabled) {
        if (!mIsInitialized) {
            return;
        }
        mAudioCommunicator.setTurnOverTcpOnly(enabled);
    }

    /**
     * Replaces the stored state under mStateLock.
     */
    public void setVoiceHandlingState(VoiceHandlingState handlingState) {
        synchronized (mStateLock) {
            mVoiceHandlingSate = handlingState;
        }
    }

    /**
     * Stores the reference as given, so callers that change the holder's fields later change what
     * getVoiceStampPlayInfo returns.
     */
    public void setVoiceStampPlayInfo(VoiceStampPlayInfo voiceStampPlayInfo) {
        synchronized (mStateLock) {
            mVoiceStampPlayInfo = voiceStampPlayInfo;
        }
    }

    /**
     * Sign-in, sign-out and clear-data sign-out are not guarded by init and go straight to the
     * communicator. The sign-out after an abnormal group change relies on signOut.
     */
    public boolean signIn(String clientId, SignInCallback callback) {
        return mAudioCommunicator.signIn(clientId, callback);
    }

    public boolean signOut(String clientId, SignOutCallback callback) {
        return mAudioCommunicator.signOut(clientId, callback);
    }

    public boolean signOutWithClearData(String clientId, SignOutCallback callback) {
        return mAudioCommunicator.signOutWithClearData(clientId, callback);
    }

    /**
     * Does nothing while no activity starter is set.
     */
    public void startActivity(ActivityStarter.ActivityKind kind) {
        if (mActivityStarter != null) {
            mActivityStarter.startActivity(kind);
        }
    }

    /**
     * Does nothing before init, with no result given to the caller.
     */
    public void startAudioRecording() {
        if (!mIsInitialized) {
            return;
        }
        mAudioCommunicator.startAudioRecording();
    }

    public boolean startAvatarSoundRecord(AvatarSound.Type type, RecordOption option, SoundRecordErrorCallback callback) {
        return mIsInitialized && mAudioCommunicator.startAvatarSoundRecord(type, option, callback);
    }

    /**
     * Returns false before init without calling the communicator. Otherwise it returns the
     * communicator's result for this group.
     */
    public boolean startTalk(String groupId, boolean dualMicsMode) {
        return mIsInitialized && mAudioCommunicator.startTalk(groupId, dualMicsMode);
    }

    public boolean stopAvatarSound() {
        return mIsInitialized && mAudioCommunicator.stopAvatarSound();
    }

    public boolean stopAvatarSoundRecord() {
        return mIsInitialized && mAudioCommunicator.stopAvatarSoundRecord();
    }

    /**
     * Stops received sounds for the whole group. The overload below narrows this to one guest.
     */
    public boolean stopReceivedAvatarSound(String groupId) {
        return mIsInitialized && mAudioCommunicator.stopReceivedSound(groupId);
    }

    public boolean stopReceivedAvatarSound(String groupId, String guestId) {
        return mIsInitialized && mAudioCommunicator.stopReceivedSound(groupId, guestId);
    }

    public boolean stopTalk(String groupId) {
        return mIsInitialized && mAudioCommunicator.stopTalk(groupId);
    }

    public boolean unprotectGroup(String groupId, ProtectGroupCallback callback) {
        return mIsInitialized && mAudioCommunicator.unprotectGroup(groupId, callback);
    }

    /**
     * Removing a listener that was never registered has no effect. A removal during dispatch takes
     * effect from the next event, because the loop works on a snapshot.
     */
    public void unregisterConnectionEventListener(ConnectionEventListener listener) {
        mConnectionEventListenerList.remove(listener);
    }

    public void unregisterGestureDetectionListener(GestureDetectionListener listener) {
        mGestureDetectionListenerList.remove(listener);
    }

    public void unregisterKeyPressDetectionListener(KeyPressDetectionListener listener) {
        mKeyPressDetectionListenerList.remove(listener);
    }

    /**
     * Stored in mMyTalkSate and read through getMyTalkState. It starts at NOT_TALKING.
     */
    public enum TalkState {
        NOT_TALKING, TALKING
    }

    /**
     * A mutable holder with public fields and no validation. The controller keeps whatever
     * instance was last set, and either field may be null.
     */
    public static class VoiceStampPlayInfo {
        public AvatarSound.Type mType;
        public AvatarSound.SettingEx mSetting;
    }

 }
