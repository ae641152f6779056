package com.velnenor.anytimetalk.voice.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.GoogleApiAvailability;
import com.velnenor.anytimetalk.voice.auth.Authenticator;
import com.velnenor.anytimetalk.voice.auth.google.GoogleApiErrorDialogActivity;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.avatarsound.SoundInfo;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.group.data.Group;
import com.velnenor.anytimetalk.voice.media.player.PlayOption;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayerManager;
import com.velnenor.anytimetalk.voice.media.recorder.RecordOption;
import com.velnenor.anytimetalk.voice.media.recorder.SoundRecordListener;
import com.velnenor.anytimetalk.voice.media.recorder.SoundRecorderManager;
import com.velnenor.anytimetalk.voice.peer.PeerManager;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.anytimetalk.voice.util.Log;
import com.velnenor.anytimetalk.voice.util.SingleThreadScheduledExecutor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.PatternSyntaxException;

/**
 * It's entry point to use the voice functions.
 */
public class AudioCommunicator {

    private static final String LOG_TAG = AudioCommunicator.class.getSimpleName();

    private static final String EXECUTOR_NAME = LOG_TAG + "_executor";

    private static final int SIGN_IN_CHECK_RETRY_INTERVAL = 1000;

    private static final int SIGN_IN_CHECK_RETRY_INTERVAL_GOOGLE_PLAY_SERVICES_UNAVAILABLE = 5000;

    private SingleThreadScheduledExecutor mExecutor;

    private ConnectionEventListener mConnectionEventListener;

    private InitCallback mInitCallback;

    private final Context mContext;

    private PeerManager mPeerManager;

    private Authenticator mAuthenticator;

    /**
     * -1 means no recorder is assigned. It is reset to -1 after a recording error and whenever
     * record() fails.
     */
    private int mAvatarSoundRecorderId = -1;

    /**
     * To create instance of {@code AudioCommunicator}.
     *
     * @param context
     *         To specify Context
     */
    public AudioCommunicator(Context context) {
        // The context is kept as given. Only the peer manager created in init() uses its
        // application context.
        mContext = context;
        Log.initialize(mContext);
    }

    /**
     * To check Google Play Services is on the device.
     *
     * @return true: on device, false: NOT on device
     */
    private boolean checkGooglePlayServicesAvailable() {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int isAvailable = apiAvailability.isGooglePlayServicesAvailable(mContext);
        // 0 means Google Play Services is available
        if (isAvailable == 0) {
            return true;
        }
        Log.w(LOG_TAG, "Google Play Services is not available: "
                + apiAvailability.getErrorString(isAvailable));
        return false;
    }

    /**
     * To sign out.
     *
     * @param accountName
     *            To specify account name
     * @param forceClean
     *            To specify delete accounts list data
     * @param callback
     *            Callback of result
     * @return the request has been accepted or not
     */
    private boolean signOut(String accountName, boolean forceClean,
                            SignOutCallback callback) {
        // Before init() or after release() there is no authenticator, so the request is refused.
        if (mAuthenticator == null) {
            Log.w(LOG_TAG, "signOut: mAuthenticator is null.");
            return false;
        }

        // The availability check runs first, so the authenticator is never asked to sign out while
        // Google Play Services is unavailable, and the request is reported as not accepted.
        return (checkGooglePlayServicesAvailable() && mAuthenticator.signOut(accountName,
                forceClean, callback));
    }

    /**
     * To start get sign-in state.
     */
    private void startGetSignInState() {
        Log.d(LOG_TAG, "startGetSignInState");

        // The listener is attached before the sign-in check starts, so connection events raised
        // while init is still completing reach the caller.
        mPeerManager.setConnectionEventListener(mConnectionEventListener);

        // The check runs on the executor, not the caller's thread, so init() returns before the
        // sign-in state is known. The outcome comes only through mInitCallback.
        mExecutor.submitTask(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "execute signIn check task.");

                if (!checkGooglePlayServicesAvailable()) {
                    // Polls every 5000 ms for as long as Google Play Services stays unavailable.
                    // There is no retry limit, so init produces no result until the services
                    // become available or release() shuts the executor down.
                    mExecutor.scheduleTask(this,
                            SIGN_IN_CHECK_RETRY_INTERVAL_GOOGLE_PLAY_SERVICES_UNAVAILABLE,
                            TimeUnit.MILLISECONDS);
                    return;
                }

                // A false return means the request was not accepted, so no callback will ever
                // arrive. Init is failed right away, and the executor is released here because no
                // later result will release it.
                if (!mAuthenticator
                        .getSignInState(new SignInStateCallbackImpl(this))) {

                    Log.w(LOG_TAG, "onResult: getSignInState is failed.");

                    mExecutor.releaseNow(true);
                    if (mInitCallback != null) {
                        mInitCallback.onResult(
                                InitCallback.ResultType.FAILED);
                    } else {
                        Log.w(LOG_TAG, "onResult: mInitCallback is null.");
                    }
                }
            }
        });
    }

    /**
     * To start GoogleApiErrorDialogActivity.
     *
     * @param context
     *            To specify Context
     * @param accountName
     *            To specify account name
     */
    private void startGoogleApiErrorDialogActivity(Context context, String accountName) {
        Log.d(LOG_TAG, "startGoogleApiErrorDialogActivity");
        Intent intent = GoogleApiErrorDialogActivity.createStartIntent(context, accountName);

        // NEW_TASK is needed because the context may not be an Activity, as with the overload that
        // passes the constructor's context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        context.startActivity(intent);
    }

    /**
     * Validate extra string for {@link #sendAvatarSound(String, AvatarSound.Type, String)}.
     * @param extra Data String.
     * @return {@link true}: extra is normal. / {@link false} : extra is illegal.
     */
    private boolean validateSendAvatarSoundExtra(String extra) {
        // A null extra is rejected here, but the public senders skip this check for null, so a
        // null extra is still sent.
        if (null == extra) {
            Log.w(LOG_TAG, "validateSendAvatarSoundExtra: extra is null.");
            return false;
        }
        // CHECKSTYLE:OFF
        try {
            // The * quantifier also accepts an empty string. Allowed characters are ASCII letters,
            // digits, '-', '_', '$' and '#'. For example, "ab_1#" passes, while "a b" and "é" are
            // rejected.
            final String pattern = "^[0-9a-zA-Z\\-_\\$#]*$";
            if (!extra.matches(pattern)) {
                Log.w(LOG_TAG, "validateSendAvatarSoundExtra: extra format error.");
                return false;
            }
        } catch (PatternSyntaxException e) {
            Log.w(LOG_TAG, "validateSendAvatarSoundExtra: " + e.toString());
            return false;
        }
        // CHECKSTYLE:ON
        return true;
    }

    /**
     * To cancel invite to the group.
     *
     * @param groupId
     *            To specify group ID
     * @param userId
     *            To specify user ID
     * @param callback
     *            Callback of result
     */
    public void cancelInvite(String groupId, String userId,
            ReservedMemberEventCallback callback) {
        Log.d(LOG_TAG, "cancelInvite");
        mPeerManager.cancelInvite(groupId, userId, callback);
    }

    /**
     * To cancel RequestToJoin to the group.
     * Callback of joinToGroup will be not called.
     *
     * @param uri
     *            To specify URI sent from the server
     * @param displayName
     *            To specify display name
     * @param callback
     *            Callback of result
     * @return the request has been accepted or not
     */
    public boolean cancelJoin(Uri uri, String displayName,
            LeaveGroupCallback callback) {
        Log.d(LOG_TAG, "cancelJoin");
        return mPeerManager.cancelJoin(uri, displayName, callback);
    }

    /**
     * To create new group.
     * 
     * @param groupName
     *            To specify the name of group
     * @param userName
     *            To specify user name
     * @param callback
     *            Callback of result
     * @return the request has been accepted or not
     */
    public boolean createGroup(String groupName, String userName, CreateGroupCallback callback) {
        Log.d(LOG_TAG, "createGroup: groupId=" + groupName + ", groupName=" + userName);
        return mPeerManager.createGroup(groupName, userName, callback);
    }

    /**
     * To create a messaging URL.
     * 
     * @param groupId
     *            To specify group ID
     * @param roomName
     *            To specify room name
     * @param userName
     *            To specify user name
     * @param type
     *           1: URLの有効期限は2時間
     *           10: URLの有効期限はgroupExpに指定された時間
     * @param groupExp
     *           groupExp 指定された時間にグループアクセスが出来なくなる場合、GroupExpiredの通知が出る
     * @param callback
     *            Callback of result
     */
    public void createMessagingUrl(String groupId, String roomName,
                                   String userName, int type, long groupExp,
                                   UrlEventCallback callback) {
        Log.d(LOG_TAG, "createMessagingUrl");
        mPeerManager.createMessagingUrl(groupId, roomName, userName, type, groupExp, callback);
    }

    /**
     * To create a messaging URL.
     *
     * @param groupId
     *            To specify group ID
     * @param roomName
     *            To specify room name
     * @param userName
     *            To specify user name
     * @param type
     *           1: URLの有効期限は2時間
     *           10: URLの有効期限はgroupeExp指定された時間
     * @param allowedEmailList
     *           共有相手になるemail List
     * @param groupExp
     *           groupExp 指定された時間にグループアクセスが出来なくなる場合、GroupExpiredの通知が出る
     * @param callback
     *            Callback of result
     */
    public void createMessagingUrl(String groupId, String roomName,
                                   String userName, int type,
                                   List<String> allowedEmailList,
                                   long groupExp,
                                   UrlEventCallback callback) {
        Log.d(LOG_TAG, "createMessagingUrl");
        mPeerManager.createMessagingUrl(groupId, roomName, userName, type, allowedEmailList , groupExp, callback);
    }

    /**
     * To create a messaging URL.
     * 
     * @param groupId
     *            To specify group ID
     * @param roomName
     *            To specify room name
     * @param userName
     *            To specify user name
     * @param callback
     *            Callback of result
     */
    public void createMessagingUrl(String groupId, String roomName,
                                   String userName, long groupExp,
                                   UrlEventCallback callback) {
        Log.d(LOG_TAG, "createMessagingUrl");
        mPeerManager.createMessagingUrl(groupId, roomName, userName, groupExp, callback);
    }

    /**
     * To create a URI for protected Room.
     * 
     * @param groupId
     *            To specify group ID
     * @param roomName
     *            To specify room name
     * @param userName
     *            To specify user name
     * @param callback
     *            Callback of result
     */
    public void createRoomInvitationUri(String groupId, String roomName,
            String userName, UrlEventCallback callback) {
        Log.d(LOG_TAG, "createRoomInvitationUri");
        mPeerManager.createRoomInvitationUri(groupId, roomName, userName, callback);
    }

    /**
     * To check the custom ripple sound exist or not.
     *
     * @param type
     *            To specify sound type
     * @return Custom ripple sound exist or not. (true/false)
     */
    public boolean customAvatarSoundExist(AvatarSound.Type type) {
        Log.d(LOG_TAG, "customAvatarSoundExist: type=" + type);
        return AvatarSound.customSoundFileExist(mContext, type);
    }

    /**
     * To delete the custom ripple sound.
     *
     * @param type
     *            To specify sound type
     * @return Deleted or not. (true/false)
     */
    public boolean deleteCustomAvatarSound(AvatarSound.Type type) {
        Log.d(LOG_TAG, "deleteCustomAvatarSound: type=" + type);
        return AvatarSound.deleteCustomSoundFile(mContext, type);
    }

    /**
     * To delete all received ripple sound.
     */
    public boolean deleteReceivedAvatarSound() {
        Log.d(LOG_TAG, "deleteReceivedAvatarSound");
        return mPeerManager.deleteReceivedAvatarSound();
    }

    /**
     * To delete all received data.
     *
     * @return Deleted or not. (true/false)
     */
    public boolean deleteReceivedData() {
        Log.d(LOG_TAG, "deleteReceivedData");
        return mPeerManager.deleteReceivedData();
    }

    /**
     * To delete received data with label.
     *
     * @param label
     *            a label of received data
     * @return Deleted or not. (true/false)
     */
    public boolean deleteReceivedData(String label) {
        Log.d(LOG_TAG, "deleteReceivedData: label: " + label);
        return mPeerManager.deleteReceivedData(label);
    }

    /**
     * To get API number.
     *
     * @return API number
     */
    public String getApiVersion() {
        Log.d(LOG_TAG, "getApiVersion");
        return mPeerManager.getApiVersion();
    }

    /**
     * To get preset avatar sound size.
     *
     * @return The size of preset avatar sound.
     */
    public int getAvatarSoundPresetSize() {
        return mPeerManager.getAvatarSoundPresetSize();
    }

    /**
     * To get the setting of ripple.
     *
     * @param type
     *            To specify sound type
     * @return Setting result
     */
    @Deprecated
    public AvatarSound.Setting getAvatarSoundSetting(AvatarSound.Type type) {
        Log.d(LOG_TAG, "getAvatarSoundSetting: type=" + type);
        final AvatarSound.SettingEx setting = AvatarSound.getSetting(mContext, type);
        // Maps the extended setting back to the deprecated enum. Returns null when no setting is
        // stored or the setting is neither preset nor custom.
        if (null != setting) {
            if (setting.isPreset()) {
                return AvatarSound.Setting.PRESET;
            } else if (setting.isCustom()) {
                return AvatarSound.Setting.CUSTOM;
            }
        }
        return null;
    }

    /**
     * To get the setting avatar sound.
     *
     * @param type To specify sound type
     * @return Setting
     */
    public AvatarSound.SettingEx getAvatarSoundSettingEx(AvatarSound.Type type) {
        Log.d(LOG_TAG, "getAvatarSoundSettingEx: type=" + type);
        return AvatarSound.getSetting(mContext, type);
    }

    /**
     * To get the custom avatar sound information.
     *
     * @param type
     * To specify sound type
     * @return SoundInfo, see <code>SoundInfo</code></p>
     */
    public SoundInfo getCustomAvatarSoundInfo(AvatarSound.Type type) {
        Log.d(LOG_TAG, "getCustomAvatarSoundInfo: type=" + type);
        return AvatarSound.getCustomSoundInfo(mContext, type);
    }

    /**
     * To get user list of group.
     *
     * @param groupId
     *            To specify group ID
     * @return User list of the group
     */
    public List<UserInfo> getGroupUsers(String groupId) {
        Log.d(LOG_TAG, "getGroupUsers: groupId=" + groupId);
        return mPeerManager.getGroupUsers(groupId);
    }

    /**
     * To get group list.
     * 
     * @return Group list
     */
    public List<Group> getGroups() {
        Log.d(LOG_TAG, "getGroups");
        return mPeerManager.getGroups();
    }

    /**
     * To get guest ID from reserved access ID.
     * 
     * @param groupId
     *            To specify group ID
     * @param accessId
     *            To specify reserved access ID
     * @return guest ID or sign-in user if the input ID is not a guest account or one chosen from
     *         the keys if reserved access ID is shared
     */
    public int getGuestIdFromReservedAccessId(String groupId, String accessId) {
        Log.d(LOG_TAG, "getGuestIdFromReservedAccessId");
        return mPeerManager.getGuestIdFromReservedAccessId(groupId, accessId);
    }


    /**
     * To get a Messaging URL for the invitation.
     * Invitation URLs are set of the name and the URL(String).
     *
     * @param intent
     *            Intent which is sent to this application.
     * @param callback
     *            Callback of result
     */
    public void getMessagingUrl(Intent intent, UrlEventCallback callback) {
        Log.d(LOG_TAG, "getMessagingUrl");
        mPeerManager.getMessagingUrl(intent, callback);
    }

    /**
     * To get my online state.
     *
     * @param groupId
     *            To specify group ID
     * @return My online state or null if I am not a member of the Group
     */
    public OnlineState getMyOnlineState(String groupId) {
        Log.d(LOG_TAG, "getMyOnlineState: groupId=" + groupId);
        return mPeerManager.getMyOnlineState(groupId);
    }

    /**
     * To get recording file.
     *
     * @return Recorded talk files of my talk for debug
     */
    public File[] getMyTalkRecordedFilesForDebug() {
        Log.d(LOG_TAG, "getMyTalkRecordedFilesForDebug");
        return mPeerManager.getMyTalkRecordedFilesForDebug();
    }

    /**
     * To get my user information.
     *
     * @param groupId
     *            To specify group ID
     *
     * @return My user information or null if I am not a member of the group
     */
    public UserInfo getMyUserInfo(String groupId) {
        Log.d(LOG_TAG, "getMyUserInfo: groupId=" + groupId);
        return mPeerManager.getMyUserInfo(groupId);
    }

    /**
     * To get offline message.
     *
     * @param senderId
     *            To specify sender's userId
     * @param callback
     *            Callback of result
     */
    public void getOfflineMessage(String senderId, GetOfflineMessageCallback callback) {
        Log.d(LOG_TAG, "getOfflineMessage");
        mPeerManager.getOfflineMessage(senderId, callback);
    }

    /**
     * To get online state.
     *
     * @param groupId
     *            To specify group ID
     * @param peerId
     *            To specify peer ID
     * @return Online state or null if the specified perr ID is not a member of the group
     */
    public OnlineState getOnlineState(String groupId, String peerId) {
        Log.d(LOG_TAG, "getOnlineState: groupId=" + groupId + ", userId=" + peerId);
        return mPeerManager.getOnlineState(groupId, peerId);
    }

    /**
     * To get received a other user's talk file.
     *
     * @return a other user's talk file for debug
     */
    public File[] getReceivedTalkRecordedFilesForDebug() {
        Log.d(LOG_TAG, "getReceivedTalkRecordedFilesForDebug");
        return mPeerManager.getReceivedTalkRecordedFilesForDebug();
    }

    /**
     * To get reserved access ID list.
     *
     * @param groupId
     *            To specify group ID
     * @return Reserved access ID list or null if I am not a member of the group
     */
    public List<String> getReservedAccessIds(String groupId) {
        Log.d(LOG_TAG, "getReservedAccessIds");
        return mPeerManager.getReservedAccessIds(groupId);
    }

    /**
     * To get sign-in state.
     *
     * @param callback
     *            Callback of result
     * @return the request has been accepted or not
     */
    public boolean getSignInState(SignInStateCallback callback) {
        Log.d(LOG_TAG, "getSignInState");
        // Returns false before init() or after release() instead of throwing.
        if (mAuthenticator == null) {
            return false;
        }

        // An unavailable Google Play Services reports the request as not accepted, and the
        // callback is never invoked.
        return (checkGooglePlayServicesAvailable() && mAuthenticator.getSignInState(callback));
    }

    /**
     * To get member list who is talking in the specified group.
     *
     * @param groupId
     *            To specify group ID
     * @return Member list of the group who is talking or empty list
     */
    public List<String> getTalkingMembers(String groupId) {
        Log.d(LOG_TAG, "getTalkingMembers: groupId=" + groupId);
        return mPeerManager.getTalkingMembers(groupId);
    }

    /**
     * To get user information.
     *
     * @param groupId
     *            To specify group ID
     * @param peerId
     *            To specify peer ID
     * @return User information or null if the specified perr ID is not a member of the group
     */
    public UserInfo getUserInfo(String groupId, String peerId) {
        Log.d(LOG_TAG, "getUserInfo: groupId=" + groupId + ", userId=" + peerId);
        return mPeerManager.getUserInfo(groupId, peerId);
    }

    /**
     * To handle GoogleAPI error.
     *
     * @param activity
     *            To specify an activity
     * @param accountName
     *            To specify account name
     * @return Google Play Services is available or not.
     *             (if this value is ture, any account info may be removed)
     */
    public boolean handleGoogleApiErrorIfNeeded(Activity activity, String accountName) {
        // Returns false when nothing was wrong. True means the error dialog activity was started
        // for the account.
        if (checkGooglePlayServicesAvailable()) {
            return false;
        }

        startGoogleApiErrorDialogActivity(activity, accountName);
        return true;
    }

    /**
     * To handle GoogleAPI error.
     *
     * @param accountName
     *            To specify account name
     * @return Google Play Services is available or not.
     *             (if this value is ture, any account info may be removed)
     */
    public boolean handleGoogleApiErrorIfNeeded(String accountName) {
        if (checkGooglePlayServicesAvailable()) {
            return false;
        }

        startGoogleApiErrorDialogActivity(mContext, accountName);
        return true;
    }

    /**
     * To initialize {@code AudioCommunicator}.
     *
     * @param callback
     *            Callback of Result
     * @param listener
     *            Voice connection event listener. Can be null.
     * @return It has been initialized. Don't call initialize method until the
     *         callback has come.
     */
    public boolean init(InitCallback callback, ConnectionEventListener listener) {
        // Each call replaces the peer manager, authenticator and executor without releasing the
        // previous ones. It always returns true; success or failure of init is reported later
        // through the callback.
        Log.d(LOG_TAG, "init");

        mInitCallback = callback;
        mConnectionEventListener = listener;

        // The peer manager holds the application context rather than the given context. The
        // authenticator below is initialised with this peer manager, so the peer manager must be
        // created first.
        mPeerManager = new PeerManager(mContext.getApplicationContext());
        mPeerManager.init();

        mAuthenticator = new Authenticator(mContext);
        mAuthenticator.init(mPeerManager);

        // The executor must exist before startGetSignInState(), which submits to it at once.
        mExecutor = new SingleThreadScheduledExecutor(EXECUTOR_NAME);

        startGetSignInState();

        return true;
    }

    public boolean isAvatarSoundExist(String groupId, String userId) {
        return mPeerManager.isAvatarSoundExist(groupId, userId);
    }

    /**
     * To check the avatar sound is in preset list or not.
     *
     * @param type
     *            To specify sound type
     * @return Preset: true, not preset: false.
     */
    public boolean isPresetAvatarSound(AvatarSound.Type type) {
        Log.d(LOG_TAG, "isPresetAvatarSound");
        return mPeerManager.isPresetAvatarSound(type);
    }

    /**
     * To check the avatar sound is in preset list or not.
     *
     * @param groupId
     *            To specify sound type
     * @param type
     *            To specify preset type code
     * @return Preset: true, not preset: false.
     */
    public boolean isPresetReceivedAvatarSound(String groupId, String type) {
        Log.d(LOG_TAG, "isPresetReceivedAvatarSound");
        return mPeerManager.isPresetReceivedAvatarSound(groupId, type);
    }

    /**
     * To check whether a room which you belong to is protected room or not.
     * 
     * @param groupId
     *            To specify group ID
     * @return Checking results for the Protected Room
     */
    public boolean isProtectedRoom(String groupId) {
        Log.d(LOG_TAG, "isProtectedRoom");
        return mPeerManager.isProtectedRoom(groupId);
    }

    /**
     * To check whether a URI is valid or not.
     * 
     * @param uri
     *            To specify URI sent from the server
     * @param groupId
     *            To specify group ID
     */
    public UrlEventCallback.ResultType isValidUri(Uri uri, String groupId) {
        Log.d(LOG_TAG, "isValidUri");
        return mPeerManager.isValidUri(uri, groupId);
    }

    /**
     * To send request for joining to the group.
     * 
     * @param uri
     *            To specify URI sent from the server
     * @param displayName
     *            To specify display name
     * @param callback
     *            Callback of result
     * @return the request has been accepted or not
     */
    public boolean joinToGroup(Uri uri, String displayName,
            JoinGroupCallback callback) {
        Log.d(LOG_TAG, "joinToGroup: uri=" + uri);
        return mPeerManager.joinToGroup(uri, displayName, callback);
    }

    /**
     * To send request for joining to the group.
     * 
     * @param groupId
     *            To specify group ID
     * @param userName
     *            To specify user name
     * @param callback
     *            Callback of result
     * @return the request has been accepted or not
     */
    public boolean joinToGroup(String groupId, String userName, JoinGroupCallback callback) {
        Log.d(LOG_TAG, "joinToGroup: groupId=" + groupId + ", displayName=" + userName);
        return mPeerManager.joinToGroup(groupId, userName, callback);
    }

    /**
     * To drop the user from the room.
     * 
     * @param groupId
     *            To specify group ID
     * @param userId
     *            To specify user ID
     */
    public void kickOutMemberFromRoom(String groupId, String userId) {
        Log.d(LOG_TAG, "kickOutMemberFromRoom");
        mPeerManager.kickOutMemberFromRoom(groupId, userId);
    }

    /**
     * To leave the group.
     * 
     * @param groupId
     *            To specify group ID
     * @param callback
     *            Callback of result
     * @return the request has been accepted or not
     */
    public boolean leaveGroup(String groupId, LeaveGroupCallback callback) {
        Log.d(LOG_TAG, "leaveGroup: groupId=" + groupId);
        return mPeerManager.leaveGroup(groupId, callback);
    }

    /**
     * To start playing ripple.
     *
     * @param type
     *            To specify sound type
     * @param setting
     *            To specify setting type
     * @param option
     *            To specify option data, see <code>PlayOption</code></p>
     * @param listener
     *            Listener of playing sound
     * @return started to play or not
     */
    @Deprecated
    public boolean playAvatarSound(AvatarSound.Type type,
                                   AvatarSound.Setting setting,
                                   PlayOption option,
                                   SoundPlayListener listener) {
        Log.d(LOG_TAG, "playAvatarSound: type=" + type
                + ", setting=" + setting + ", option=" + option);
        // The deprecated PRESET setting always maps to the default preset index. Any other
        // setting, null included, plays nothing and returns false.
        if (AvatarSound.Setting.PRESET == setting) {
            return mPeerManager.playAvatarSound(type,
                    AvatarSound.SettingEx.preset(
                            AvatarSound.getAvatarSoundDefaultPresetIndex(mContext)),
                    option, listener);
        } else if (AvatarSound.Setting.CUSTOM == setting) {
            return mPeerManager.playAvatarSound(type, AvatarSound.SettingEx.custom(),
                    option, listener);
        }
        return false;
    }

    /**
     * To start playing ripple.
     *
     * @param type
     *            To specify sound type
     * @param setting
     *            To specify setting
     * @param option
     *            To specify option data, see <code>PlayOption</code></p>
     * @param listener
     *            Listener of playing sound
     * @return started to play or not
     */
    public boolean playAvatarSound(AvatarSound.Type type,
                                   AvatarSound.SettingEx setting,
                                   PlayOption option,
                                   SoundPlayListener listener) {
        Log.d(LOG_TAG, "playAvatarSound: type=" + type + ", setting=" + setting + ", option=" + option);
        return mPeerManager.playAvatarSound(type, setting, option, listener);
    }

    /**
     * To start playing ripple.
     *
     * @param type
     *            To specify sound type
     * @param option
     *            To specify option data, see <code>PlayOption</code></p>
     * @param listener
     *            Listener of playing sound
     * @return started to play or not
     */
    public boolean playAvatarSound(AvatarSound.Type type, PlayOption option, SoundPlayListener listener) {
        Log.d(LOG_TAG, "playAvatarSound: type=" + type + ", option=" + option);
        return mPeerManager.playAvatarSound(type, option, listener);
    }

    /**
     * To start playing received sound.
     *
     * @param label
     *            a label of received sound data
     * @param option
     *            To specify option data, see <code>PlayOption</code></p>
     * @param listener
     *            Listener of playing sound
     * @return started to play or not
     */
    public boolean playReceivedSound(String label, PlayOption option, SoundPlayListener listener) {
        Log.d(LOG_TAG, "playReceivedSound: label: " + label);
        return mPeerManager.playReceivedSound(label, option, listener);
    }

    /**
     * To start playing received sound.
     * 
     * @param label
     *            a label of received sound data
     * @param option
     *            To specify option data, see <code>PlayOption</code></p>
     * @param peerId
     *            a peerId of received sound data
     * @param listener
     *            Listener of playing sound
     * @return started to play or not
     */
    public boolean playReceivedSound(String peerId,
                        String label,
                        PlayOption option,
                        SoundPlayListener listener) {
        Log.d(LOG_TAG, "playReceivedSound: peerId: " + peerId + " type:" + label);
        return mPeerManager.playReceivedSound(peerId, label, option, listener);
    }

    /**
     * To secure the group openness.
     * 
     * @param groupId
     *            To specify group ID
     * @param callback
     *            Callback of result which provides information indicating whether own group of the
     *            admin was developed into protected room successfully.
     * @return the request has been accepted or not
     */
    public boolean protectGroup(String groupId, ProtectGroupCallback callback) {
        Log.d(LOG_TAG, "protectGroup: groupId=" + groupId);
        return mPeerManager.protectGroup(groupId, callback);
    }

    /**
     * To release an {@code AudioCommunicator}. After this function is called,
     * you can not use the ripple and the communication functions.
     *
     * @return It has been stopped. Don't call release method until the callback
     *         has come.
     */
    public boolean release() {
        // Each member is null-checked, so release() is safe before init() or when called twice.
        // The executor is stopped first so that no pending sign-in retry runs against the
        // authenticator or peer manager after they are released.
        Log.d(LOG_TAG, "release");

        if (mExecutor != null) {
            mExecutor.releaseNow(true);
            mExecutor = null;
        }

        mConnectionEventListener = null;
        mInitCallback = null;

        if (mAuthenticator != null) {
            mAuthenticator.release();
            mAuthenticator = null;
        }

        if (mPeerManager != null) {
            // The listener is detached before release so that no connection events from the
            // shutdown are delivered to the caller.
            mPeerManager.setConnectionEventListener(null);
            mPeerManager.release();
            mPeerManager = null;
        }

        // These are process-wide singletons shared by every instance of this class, so releasing
        // one communicator stops all sound playback and recording.
        SoundPlayerManager.getInstance().release();
        SoundRecorderManager.getInstance().release();

        return true;
    }

    /**
     * To send (start/stop) ripple to the group.
     *
     * @param groupId
     *            To specify group ID
     * @param type
     *            To specify sound type
     * @param extra
     *            Send the extra data. Only numbers, alphabet, "-", "_", "$"
     *            and "#" can be included.
     * @return Token(String) will be passed when success to send ripple
     */
    public String sendAvatarSound(String groupId, AvatarSound.Type type, String extra) {
        Log.d(LOG_TAG, "sendAvatarSound: groupId=" + groupId
                + ", type=" + type + ", extra=" + extra);
        // A null extra bypasses validation and is sent as is. A non-null extra that fails
        // validation returns null, the same value a failed send is documented to return.
        if (null != extra && !validateSendAvatarSoundExtra(extra)) {
            return null;
        }
        return mPeerManager.sendAvatarSound(groupId, type, extra);
    }

    /**
     * To send ripple to the group member.
     * 
     * @param groupId
     *            To specify group ID
     * @param type
     *            Customized ripple type code
     * @param userId
     *            user ID that receive ripple
     * @param extra
     *            Send the extra data. Only numbers, alphabet, "-", "_", "$"
     *            and "#" can be included.
     * @return Token(String) will be passed when success to send ripple.
     */
    public String sendAvatarSound(String groupId, AvatarSound.Type type, String userId, String extra) {

        Log.d(LOG_TAG, "sendAvatarSound: groupId=" + groupId
                + ", type=" + type + ", userId=" + userId + ", extra=" + extra);
        if (null != extra && !validateSendAvatarSoundExtra(extra)) {
            return null;
        }
        return mPeerManager.sendAvatarSound(groupId, type, userId, extra);
    }

    /**
     * To send ripple to the group member list.
     * 
     * @param groupId
     *            To specify group ID
     * @param type
     *            To specify sound type
     * @param userIds
     *            List of user ID that receive ripple
     * @param extra
     *            Send the extra data. Only numbers, alphabet, "-", "_", "$"
     *            and "#" can be included.
     * @return Token(String) will be passed when success to send ripple.
     */
    public String sendAvatarSound(String groupId,
            AvatarSound.Type type,
            List<String> userIds,
            String extra) {
        final StringBuilder users = new StringBuilder(
                "sendAvatarSound: groupId=" + groupId
                + ", type=" + type
                + ", extra=" + extra);
        // Building the log line iterates userIds, so a null list throws here before anything is
        // sent.
        for (String id : userIds) {
            users.append(", userId=" + id);
        }
        Log.d(LOG_TAG, users.toString());
        // Validation runs after logging, so a rejected extra still appears in the debug log.
        if (null != extra && !validateSendAvatarSoundExtra(extra)) {
            return null;
        }
        return mPeerManager.sendAvatarSound(groupId, type, userIds, extra);
    }

    /**
     * To send offline message.
     *
     * @param receiverId
     *            To specify receiver's userId
     * @param extra
     *            Send the extra data.
     */
    public void sendOfflineMessage(String receiverId, String extra) {
        Log.d(LOG_TAG, "sendOfflineMessage");
        mPeerManager.sendOfflineMessage(receiverId, extra);
    }

    /**
     * To store the ripple setting.
     *
     * @param type
     *            To specify sound type
     * @param setting
     *            To specify setting type
     * @return Setting result
     */
    @Deprecated
    public boolean setAvatarSoundSetting(AvatarSound.Type type, AvatarSound.Setting setting) {
        Log.d(LOG_TAG, "setAvatarSoundSetting: type=" + type + "setting=" + setting);
        // PRESET stores the default preset index, not a chosen preset. Any other value stores
        // nothing and returns false.
        if (setting == AvatarSound.Setting.PRESET) {
            return AvatarSound.setSetting(mContext, type,
                    AvatarSound.SettingEx.preset(
                            AvatarSound.getAvatarSoundDefaultPresetIndex(mContext)));
        } else if (setting == AvatarSound.Setting.CUSTOM) {
            return AvatarSound.setSetting(mContext, type, AvatarSound.SettingEx.custom());
        }
        return false;
    }

    /**
     * To store an avatar sound setting.
     *
     * @param type To specify sound type
     * @param setting To specify setting
     * @return A setting result
     */
    public boolean setAvatarSoundSettingEx(AvatarSound.Type type, AvatarSound.SettingEx setting) {
        Log.d(LOG_TAG, "setAvatarSoundSettingEx: type=" + type + "setting=" + setting);
        return AvatarSound.setSetting(mContext, type, setting);
    }

    /**
     * To set Enable/Disable noise canceler for voice call.
     *
     * @param isEnabled
     *            Enable noise filter
     */
    public void setEnableNoiseFilter(boolean isEnabled) {
        // Like most pass-throughs here, this dereferences mPeerManager, so it throws before init()
        // or after release().
        mPeerManager.setEnableNoiseFilter(isEnabled);
    }

    /**
     * To store a talk record setting。
     *
     * @param enabled
     *            Enable talk record
     */
    public void setMyTalkRecordForDebug(boolean enabled) {
        Log.d(LOG_TAG, "setMyTalkRecordForDebug");
        mPeerManager.setMyTalkRecordForDebug(enabled);
    }

    /**
     * To set max file size of my voice talk recording.
     * @param maxFileSizeInByte The max record file size.
     *
     */
    public void setMyTalkRecordMaxFileSize(int maxFileSizeInByte) {
        Log.d(LOG_TAG, "setMyTalkRecordMaxFileSize");
        mPeerManager.setMyTalkRecordMaxFileSize(maxFileSizeInByte);
    }

    /**
     * To set my online state.
     * 
     * @param groupId
     *            To specify group ID
     * @param state
     *            Online state
     */
    public boolean setOnlineState(String groupId, OnlineState state) {
        Log.d(LOG_TAG, "setOnlineState: groupId=" + groupId + ", onlineState=" + state);
        return mPeerManager.setOnlineState(groupId, state);
    }

    /**
     * To store a talk record setting。
     *
     * @param enabled
     *            Enable talk record
     */
    public void setReceivedTalkRecordForDebug(boolean enabled) {
        Log.d(LOG_TAG, "setReceivedTalkRecordForDebug");
        mPeerManager.setReceivedTalkRecordForDebug(enabled);
    }

    /**
     * To set max file size of the received peer's voice talk recording file.
     * @param maxFileSizeInByte The max record file size.
     *
     */
    public void setReceivedTalkRecordMaxFileSize(int maxFileSizeInByte) {
        Log.d(LOG_TAG, "setReceivedTalkRecordMaxFileSize");
        mPeerManager.setReceivedTalkRecordMaxFileSize(maxFileSizeInByte);
    }

    /**
     * To set whether the ICE transport policy is relay.
     *
     * @param isTurnRealy
     *            To set up at IceTransportPolicyRelay
     */
    public void setRtcIceTransportPolicyRelay(boolean isTurnRealy) {
        Log.d(LOG_TAG, "setRtcIceTransportPolicyRelay");
        mPeerManager.setRtcIceTransportPolicyRelay(isTurnRealy);
    }

    /**
     * To set speaker mute.
     * Mute = True, Not Mute = False
     *
     * @param mute
     *            Mute or not
     */
    public void setSpeakerMute(boolean mute) {
        Log.d(LOG_TAG, "setSpeakerMute");
        mPeerManager.setSpeakerMute(mute);
    }

    /**
     * To set whether the TURN relay uses TCP only.
     *
     * @param isTcpOnly
     *            To set up turn relay only tcp.
     */
    public void setTurnOverTcpOnly(boolean isTcpOnly) {
        Log.d(LOG_TAG, "setTurnOverTcpOnly");
        mPeerManager.setTurnOverTcpOnly(isTcpOnly);
    }

    /**
     * To sign-in.
     *
     * @param accountName
     *            To specify account name
     * @param callback
     *            Callback of result
     * @return the request has been accepted or not
     */
    public boolean signIn(String accountName, SignInCallback callback) {
        Log.d(LOG_TAG, "signIn");
        // Refused before init() or after release().
        if (mAuthenticator == null) {
            return false;
        }

        return (checkGooglePlayServicesAvailable() && mAuthenticator.signIn(accountName, callback));
    }

    /**
     * To sign out.
     * 
     * @param accountName
     *            To specify account name
     * @param callback
     *            Callback of result
     * @return the request has been accepted or not
     */
    public boolean signOut(String accountName, SignOutCallback callback) {
        Log.d(LOG_TAG, "signOut");
        return signOut(accountName, false, callback);
    }

    /**
     * To sign out with clear accounts list.
     *
     * Any account information will be removed.
     *
     * @param accountName
     *            To specify account name
     * @param callback
     *            Callback of result
     * @return the request has been accepted or not
     */
    public boolean signOutWithClearData(String accountName, SignOutCallback callback) {
        Log.d(LOG_TAG, "signOutWithClearData");
        // Custom sound files are deleted before the sign-out request is checked. They are gone
        // even if this method returns false, for example when Google Play Services is unavailable.
        AvatarSound.deleteAllCustomSoundFile(mContext);
        return signOut(accountName, true, callback);
    }

    /**
     * To start audio recording.
     *
     */
    public void startAudioRecording() {
        Log.d(LOG_TAG, "startAudioRecording");
        mPeerManager.startAudioRecording();
    }

    /**
     * To start recording ripple.
     * 
     * @param type
     *            To specify sound type
     * @param option
     *            To specify option data, see <code>RecordOption</code></p>
     * @param callback
     *            Callback of error while recording
     * @return Recording is started or not. If this return value is true,
     *         recording is started.
     */
    public boolean startAvatarSoundRecord(AvatarSound.Type type, RecordOption option,
            SoundRecordErrorCallback callback) {
        Log.d(LOG_TAG, "startAvatarSoundRecord: type=" + type);
        // Recording is refused when no path can be determined or a custom sound file already
        // exists for this type. The caller must call deleteCustomAvatarSound() before recording
        // again.
        final String path = AvatarSound.getCustomSoundPath(mContext, type);
        if (path == null) {
            Log.w(LOG_TAG, "startAvatarSoundRecord: path is null.");
            return false;
        } else if (new File(path).exists()) {
            Log.w(LOG_TAG, "startAvatarSoundRecord: " + path + " already exist.");
            return false;
        }

        final RecordErrorListenerImpl listener = new RecordErrorListenerImpl(this, callback);
        final SoundRecorderManager recorderManager = SoundRecorderManager.getInstance();

        // -1 means no recorder has been assigned yet
        if (mAvatarSoundRecorderId == -1) {
            mAvatarSoundRecorderId = recorderManager.record(
                    path,
                    listener,
                    option);
        } else {
            mAvatarSoundRecorderId = recorderManager.record(
                    mAvatarSoundRecorderId,
                    path,
                    listener,
                    option);
        }

        // Because the id was overwritten above, a failed call also resets it to -1, and the next
        // attempt asks for a fresh recorder.
        return (mAvatarSoundRecorderId != -1);
    }

    /**
     * To send request for talking to the group.
     * 
     * @param groupId
     *            To specify group ID
     * @param isEnableTalkingSound
     *            To specify enable sound
     * @return the request has been accepted or not
     */
    public boolean startTalk(String groupId, boolean isEnableTalkingSound) {
        Log.d(LOG_TAG, "startTalk: groupId=" + groupId + ", isEnableTalkingSound="
                + isEnableTalkingSound);
        return mPeerManager.startCall(groupId, isEnableTalkingSound);
    }

    /**
     * To stop playing ripple.
     *
     * @return Stop playing or not
     */
    public boolean stopAvatarSound() {
        Log.d(LOG_TAG, "stopAvatarSound");
        return mPeerManager.stopAvatarSound();
    }

    /**
     * To stop playing ripple.
     *
     * @param playerId
     *            Player ID of the playing ripple
     * @return Stop playing or not
     */
    public boolean stopAvatarSound(int playerId) {
        Log.d(LOG_TAG, "stopAvatarSound: playerId=" + playerId);
        return mPeerManager.stopAvatarSound(playerId);
    }

    /**
     * To stop recording ripple.
     * 
     * @return Recording is stopped or not. If this return value is true,
     *         recording is stopped.
     */
    public boolean stopAvatarSoundRecord() {
        Log.d(LOG_TAG, "stopAvatarSoundRecord");
        // Nothing is stopped when no recorder has been assigned, or after an error listener has
        // already released it.
        if (mAvatarSoundRecorderId != -1) {
            return SoundRecorderManager.getInstance().stop(mAvatarSoundRecorderId);
        }
        return false;
    }

    /**
     * To stop playing received sound.
     *
     * @param label
     *            a label of playing received sound data
     * @return Stop playing or not
     */
    public boolean stopReceivedSound(String label) {
        Log.d(LOG_TAG, "stopReceivedSound: label: " + label);
        return mPeerManager.stopReceivedSound(label);
    }

    /**
     * To stop playing received sound.
     *
     * @param peerId
     *            peerId of playing received sound data
     * @param type
     *            type of playing received sound data
     * @return Stop playing or not
     */
    public boolean stopReceivedSound(String peerId, String type) {
        Log.d(LOG_TAG, "stopReceivedSound: peerId: " + peerId + " type:" + type);
        return mPeerManager.stopReceivedSound(peerId, type);
    }

    /**
     * To send request for stopping talking to the group.
     * 
     * @param groupId
     *            To specify group ID
     * @return the request has been accepted or not
     */
    public boolean stopTalk(String groupId) {
        Log.d(LOG_TAG, "stopTalk: groupId=" + groupId);
        return mPeerManager.stopCall(groupId);
    }

    /**
     * To release the secured state.
     * 
     * @param groupId
     *            To specify group ID
     * @param callback
     *            Callback of result which provides information indicating whether own group of the
     *            admin was developed out of protected room successfully.
     * @return the request has been accepted or not
     */
    public boolean unprotectGroup(String groupId, ProtectGroupCallback callback) {
        Log.d(LOG_TAG, "unprotectGroup: groupId=" + groupId);
        return mPeerManager.unprotectGroup(groupId, callback);
    }

    /**
     * SignIn state callback.
     */
    private class SignInStateCallbackImpl extends Authenticator.SignInStateCallbackInternal {

        private static final String LOG_TAG = "AudioCommunicatorServiceConnection#SignInStateCallbackImpl";

        private final Runnable mSignInStateTask;

        /**
         * Keeps the task that requested the state so that an INVALID_TOKEN result can schedule
         * that same task again.
         */
        public SignInStateCallbackImpl(Runnable getSignInStateTask) {
            mSignInStateTask = getSignInStateTask;
        }

        @Override
        public void onResult(
                SignInStateCallback.ResultType resultType,
                Reason reason) {

            Log.w(LOG_TAG, "onResult: resultType=" + resultType + ", reason=" + reason);

            // With no init callback there is nobody to tell, so the check loop is stopped and no
            // retry is scheduled whatever the result.
            if (mInitCallback == null) {
                Log.w(LOG_TAG, "onResult: mInitCallback is null.");
                mExecutor.releaseNow(true);
                return;
            }

            // Only a definite signed-in or signed-out answer completes init with SUCCEEDED. Any
            // other result retries after SIGN_IN_CHECK_RETRY_INTERVAL (1000 ms) when the reason is
            // INVALID_TOKEN, and otherwise reports FAILED. The executor is released on every path
            // that delivers a result, so it survives only while a retry is pending.
            switch (resultType) {
                case ALREADY_SIGNED:
                case NOT_SIGNED:
                    mInitCallback.onResult(InitCallback.ResultType.SUCCEEDED);
                    mExecutor.releaseNow(true);
                    break;

                default:
                    if (reason == Reason.INVALID_TOKEN) {
                        // Reschedules the same sign-in check task that created this callback. The
                        // retry therefore runs the Google Play Services availability check again
                        // before asking for the sign-in state.
                        mExecutor.scheduleTask(mSignInStateTask, SIGN_IN_CHECK_RETRY_INTERVAL,
                                TimeUnit.MILLISECONDS);
                    } else {
                        mInitCallback.onResult(
                                InitCallback.ResultType.FAILED);
                        mExecutor.releaseNow(true);
                    }
                    break;
            }
        }
    }

    /**
     * Error Listener for recording.
     */
    private static class RecordErrorListenerImpl implements SoundRecordListener {
        private static final String LOG_TAG = AudioCommunicator.class.getSimpleName() + "$"
                + RecordErrorListenerImpl.class.getSimpleName();

        private final SoundRecordErrorCallback mCallback;

        /**
         * Weak reference to the owning communicator, used only to reset its recorder id when an
         * error occurs.
         */
        private final WeakReference<AudioCommunicator> mCommunicator;

        /**
         * Constructor of Listener.
         *
         * @param communicator AudioCommunicator.
         * @param callback Error callback.
         */
        public RecordErrorListenerImpl(AudioCommunicator communicator,
                SoundRecordErrorCallback callback) {
            mCallback = callback;
            mCommunicator = new WeakReference<AudioCommunicator>(communicator);
        }

        @Override
        public void onError(int id, ErrorType error) {
            Log.d(LOG_TAG, "onError: id=" + id + ", type=" + error);

            if (mCallback != null) {
                // Only MAX_DURATION and MAX_FILE_SIZE have counterparts in the public callback.
                // Every other recorder error is reported as UNKNOWN.
                SoundRecordErrorCallback.ErrorType cbError = SoundRecordErrorCallback.ErrorType.UNKNOWN;

                switch (error) {
                    case MAX_DURATION:
                        cbError = SoundRecordErrorCallback.ErrorType.MAX_DURATION;
                        break;
                    case MAX_FILE_SIZE:
                        cbError = SoundRecordErrorCallback.ErrorType.MAX_FILE_SIZE;
                        break;
                    default:
                        break;
                }

                mCallback.onError(cbError);
            } else {
                Log.w(LOG_TAG, "onError: callback is null.");
            }

            // The communicator is held weakly so a recording in progress does not keep it alive.
            // After an error the recorder is released and the id reset, so the next
            // startAvatarSoundRecord() obtains a new recorder.
            final AudioCommunicator communicator = mCommunicator.get();
            if (communicator != null) {
                final SoundRecorderManager recorderManager = SoundRecorderManager.getInstance();
                recorderManager.release(id);
                communicator.mAvatarSoundRecorderId = -1;
            } else {
                Log.w(LOG_TAG, "onError: mCommunicator is already released.");
            }
        }
    }
}
