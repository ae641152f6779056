/*
 * Hosts the voice-communication engine inside an Android bound service and exposes it to clients
 * through AudioCommunicationServiceBinder. onCreate builds one PeerManager from the application
 * context and initializes it, and onDestroy releases it. In between, every other method forwards
 * to that same PeerManager and returns its result unchanged, and most log their name first.
 * Clients reach these methods through the binder returned by onBind, which the framework calls
 * only after onCreate, so mPeerManager is set before any forwarded call arrives. Groups, sign-in,
 * online state, avatar sounds, talk sessions, debug recording, messaging URLs and transport policy
 * all share this one engine instance.
 */
package com.velnenor.anytimetalk.voice.app.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.velnenor.anytimetalk.voice.app.CreateGroupCallback;
import com.velnenor.anytimetalk.voice.app.GetOfflineMessageCallback;
import com.velnenor.anytimetalk.voice.app.JoinGroupCallback;
import com.velnenor.anytimetalk.voice.app.LeaveGroupCallback;
import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.app.ProtectGroupCallback;
import com.velnenor.anytimetalk.voice.app.ReservedMemberEventCallback;
import com.velnenor.anytimetalk.voice.app.UrlEventCallback;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignInCallback;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignInStateCallback;
import com.velnenor.anytimetalk.voice.auth.firebase.FirebaseSignOutCallback;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.group.data.Group;
import com.velnenor.anytimetalk.voice.media.player.PlayOption;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.anytimetalk.voice.peer.PeerManager;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.anytimetalk.voice.util.Log;

import java.io.File;
import java.util.List;

public class AudioCommunicationService extends Service {
    private static final String LOG_TAG = AudioCommunicationService.class.getSimpleName();
    /**
     * The single engine that every forwarding method uses. It stays null until onCreate runs, and
     * onDestroy releases it without clearing the field.
     */
    private PeerManager mPeerManager;

    @Override
    public void onCreate() {
        Log.d(LOG_TAG, "onCreate");
        super.onCreate();
        // The application context is passed rather than the service itself, so the engine holds a
        // context that lives as long as the process, not as long as this service. init is called
        // once, right after construction, and release in onDestroy is its counterpart.
        mPeerManager = new PeerManager(getApplicationContext());
        mPeerManager.init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, which may
        // deliver a null intent. The intent is never read here, so that case needs no handling.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
        super.onDestroy();

        // The engine is released after the superclass call. The binder handed out earlier still
        // refers to this service, so a later call through it would still forward into
        // mPeerManager.
        mPeerManager.release();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(LOG_TAG, "onBind");
        // Every client receives the same binder instance. No per-client state is kept.
        return mBinder;
    }

    /**
     * Created in a field initializer, which Java runs during construction and so before onCreate.
     * This means the binder exists before onBind can return it, and it holds a reference to this
     * service for forwarding.
     */
    private final AudioCommunicationServiceBinder mBinder = new AudioCommunicationServiceBinder(
            this);

    String getApiVersion() {
        Log.d(LOG_TAG, "getApiVersion");
        return mPeerManager.getApiVersion();
    }

    /**
     * Package-private methods like this one are reachable only through the binder, which sits in
     * the same package. The methods declared public can also be called directly by code that holds
     * the service instance.
     */
    boolean signIn(String idToken, FirebaseSignInCallback listener) {
        Log.d(LOG_TAG, "signIn");
        return mPeerManager.signIn(idToken, listener);
    }

    boolean syncSignIn(FirebaseSignInStateCallback listener) {
        Log.d(LOG_TAG, "syncSignIn");
        return mPeerManager.syncSignIn(listener);
    }

    boolean signOut(boolean isForce, FirebaseSignOutCallback listener) {
        Log.d(LOG_TAG, "signOut");
        return mPeerManager.signOut(isForce, listener);
    }

    boolean setConnectionEventListener(ConnectionEventListener listener) {
        Log.d(LOG_TAG, "setConnectionEventListener");
        return mPeerManager.setConnectionEventListener(listener);
    }

    OnlineState getMyOnlineState(String uid) {
        Log.d(LOG_TAG, "getMyOnlineState");
        return mPeerManager.getMyOnlineState(uid);
    }

    boolean setOnlineState(String uid, OnlineState state) {
        Log.d(LOG_TAG, "setOnlineState");
        return mPeerManager.setOnlineState(uid, state);
    }

    OnlineState getOnlineState(String gid, String uid) {
        Log.d(LOG_TAG, "getOnlineState");
        return mPeerManager.getOnlineState(gid, uid);
    }

    boolean createGroup(String gid, String name, CreateGroupCallback listener) {
        Log.d(LOG_TAG, "createGroup");
        return mPeerManager.createGroup(gid, name, listener);
    }

    boolean joinToGroup(String uid, String gid, JoinGroupCallback listener) {
        Log.d(LOG_TAG, "joinToGroup");
        return mPeerManager.joinToGroup(uid, gid, listener);
    }

    /**
     * Invitation-URI variant: the group is identified by the URI and named by groupName instead of
     * by a uid/gid pair. It uses the same callback type as the id-based overload.
     */
    boolean joinToGroup(Uri invitationUri, String groupName, JoinGroupCallback listener) {
        Log.d(LOG_TAG, "joinToGroup");
        return mPeerManager.joinToGroup(invitationUri, groupName, listener);
    }

    boolean protectGroup(String gid, ProtectGroupCallback listener) {
        Log.d(LOG_TAG, "protectGroup");
        return mPeerManager.protectGroup(gid, listener);
    }

    boolean unprotectGroup(String gid, ProtectGroupCallback listener) {
        Log.d(LOG_TAG, "unprotectGroup");
        return mPeerManager.unprotectGroup(gid, listener);
    }

    /**
     * Public and synchronous: it returns the engine's answer directly rather than through a
     * callback.
     */
    public boolean isProtectedRoom(String roomId) {
        Log.d(LOG_TAG, "isValidUri(Uri, String)");
        return mPeerManager.isProtectedRoom(roomId);
    }

    /**
     * Takes the same URI and group name as the URI-based joinToGroup, but reports through a
     * LeaveGroupCallback.
     */
    public boolean cancelJoin(Uri invitationUri, String groupName, LeaveGroupCallback listener) {
        Log.d(LOG_TAG, "cancelJoin(Uri, String, LeaveGroupCallback)");
        return mPeerManager.cancelJoin(invitationUri, groupName, listener);
    }

    boolean leaveGroup(String gid, LeaveGroupCallback listener) {
        Log.d(LOG_TAG, "leaveGroup");
        return mPeerManager.leaveGroup(gid, listener);
    }

    List<Group> getGroups() {
        Log.d(LOG_TAG, "getGroups");
        return mPeerManager.getGroups();
    }

    UserInfo getMyUserInfo(String uid) {
        Log.d(LOG_TAG, "getMyUserInfo");
        return mPeerManager.getMyUserInfo(uid);
    }

    UserInfo getUserInfo(String gid, String uid) {
        Log.d(LOG_TAG, "getUserInfo");
        return mPeerManager.getUserInfo(gid, uid);
    }

    List<UserInfo> getGroupUsers(String gid) {
        Log.d(LOG_TAG, "getGroupUsers");
        return mPeerManager.getGroupUsers(gid);
    }

    /**
     * Unlike most methods here, this one forwards without logging. So do the received-data,
     * received-sound, recording-start and speaker-mute calls below.
     */
    List<String> getTalkingMembers(String gid) {
        return mPeerManager.getTalkingMembers(gid);
    }

    /**
     * The three sendAvatarSound overloads target one uid, one uid plus a named file, or a list of
     * uids plus a file. Each returns the engine's String result unchanged.
     */
    String sendAvatarSound(String gid, AvatarSound.Type type, String uid) {
        Log.d(LOG_TAG, "sendAvatarSound(String, Type, String)");
        return mPeerManager.sendAvatarSound(gid, type, uid);
    }

    String sendAvatarSound(String gid, AvatarSound.Type type, String uid, String fileName) {
        Log.d(LOG_TAG, "sendAvatarSound(String, Type, String, String)");
        return mPeerManager.sendAvatarSound(gid, type, uid, fileName);
    }

    String sendAvatarSound(String gid, AvatarSound.Type type, List<String> uids, String fileName) {
        Log.d(LOG_TAG, "sendAvatarSound(String, Type, List, String)");
        return mPeerManager.sendAvatarSound(gid, type, uids, fileName);
    }

    boolean deleteReceivedData() {
        return mPeerManager.deleteReceivedData();
    }

    boolean deleteReceivedData(String uid) {
        return mPeerManager.deleteReceivedData(uid);
    }

    boolean deleteReceivedAvatarSound() {
        return mPeerManager.deleteReceivedAvatarSound();
    }

    boolean playReceivedSound(String gid, String uid, PlayOption option,
                              SoundPlayListener listener) {
        return mPeerManager.playReceivedSound(gid, uid, option, listener);
    }

    boolean playReceivedSound(String uid, PlayOption option,
                              SoundPlayListener listener) {
        return mPeerManager.playReceivedSound(uid, option, listener);
    }

    boolean stopReceivedSound(String uid) {
        return mPeerManager.stopReceivedSound(uid);
    }

    boolean stopReceivedSound(String gid, String uid) {
        return mPeerManager.stopReceivedSound(gid, uid);
    }

    public int getAvatarSoundPresetSize() {
        Log.d(LOG_TAG, "getAvatarSoundPresetSize");
        return mPeerManager.getAvatarSoundPresetSize();
    }

    boolean isAvatarSoundExist(String type, String parameter) {
        Log.d(LOG_TAG, "isAvatarSoundExist(String, String)");
        return mPeerManager.isAvatarSoundExist(type, parameter);
    }

    boolean playAvatarSound(AvatarSound.Type type, SoundPlayListener listener) {
        Log.d(LOG_TAG, "playAvatarSound(Type, SoundPlayListener)");
        // Supplies null for the setting argument of the engine's three-argument playAvatarSound.
        return mPeerManager.playAvatarSound(type, null, listener);
    }

    boolean playAvatarSound(AvatarSound.Type type, AvatarSound.SettingEx setting, SoundPlayListener listener) {
        Log.d(LOG_TAG, "playAvatarSound(Type, SettingEx, SoundPlayListener)");
        // Calls the engine's four-argument overload with null in the third position, between the
        // setting and the listener.
        return mPeerManager.playAvatarSound(type, setting, null, listener);
    }

    boolean stopAvatarSound() {
        Log.d(LOG_TAG, "stopAvatarSound");
        return mPeerManager.stopAvatarSound();
    }

    boolean stopAvatarSound(int streamId) {
        Log.d(LOG_TAG, "stopAvatarSound(int)");
        return mPeerManager.stopAvatarSound(streamId);
    }

    /**
     * The service calls this a talk while the engine calls it a call: startTalk maps to startCall
     * with isGroupCall passed as given, and stopTalk maps to stopCall the same way.
     */
    boolean startTalk(String gid, boolean isGroupCall) {
        Log.d(LOG_TAG, "startTalk");
        return mPeerManager.startCall(gid, isGroupCall);
    }

    boolean stopTalk(String gid) {
        Log.d(LOG_TAG, "stopTalk");
        return mPeerManager.stopCall(gid);
    }

    /**
     * startAudioRecording and setSpeakerMute return nothing, so the caller gets no success flag
     * from them.
     */
    void startAudioRecording() {
        mPeerManager.startAudioRecording();
    }

    void setSpeakerMute(boolean mute) {
        mPeerManager.setSpeakerMute(mute);
    }

    void setEnableNoiseFilter(boolean enableNoiseFilter) {
        Log.d(LOG_TAG, "setEnableNoiseFilter");
        mPeerManager.setEnableNoiseFilter(enableNoiseFilter);
    }

    /**
     * The debug switches, size limits and file listings below come in pairs: one for the local
     * talk ("My") and one for received talk. The returned File arrays come straight from the
     * engine.
     */
    public void setMyTalkRecordForDebug(boolean enable) {
        Log.d(LOG_TAG, "setMyTalkRecordForDebug");
        mPeerManager.setMyTalkRecordForDebug(enable);
    }

    public void setReceivedTalkRecordForDebug(boolean enable) {
        Log.d(LOG_TAG, "setReceivedTalkRecordForDebug");
        mPeerManager.setReceivedTalkRecordForDebug(enable);
    }

    /**
     * maxFileSize is passed on with no range check at this layer.
     */
    public void setMyTalkRecordMaxFileSize(int maxFileSize) {
        Log.d(LOG_TAG, "setMyTalkRecordMaxFileSize");
        mPeerManager.setMyTalkRecordMaxFileSize(maxFileSize);
    }

    public void setReceivedTalkRecordMaxFileSize(int maxFileSize) {
        Log.d(LOG_TAG, "setReceivedTalkRecordMaxFileSize");
        mPeerManager.setReceivedTalkRecordMaxFileSize(maxFileSize);
    }

    public File[] getMyTalkRecordedFilesForDebug() {
        Log.d(LOG_TAG, "getMyTalkRecordedFilesForDebug");
        return mPeerManager.getMyTalkRecordedFilesForDebug();
    }

    public File[] getReceivedTalkRecordedFilesForDebug() {
        Log.d(LOG_TAG, "getReceivedTalkRecordedFilesForDebug");
        return mPeerManager.getReceivedTalkRecordedFilesForDebug();
    }

    /**
     * The createMessagingUrl overloads differ in their expiry arguments. This one takes only an
     * absolute expiredAt. The next adds a relative expiredInSecond. The third takes
     * expiredInSecond together with an invitee list and maxInviteesAliveTimestamp. All return void
     * and report through the UrlEventCallback.
     */
    public void createMessagingUrl(
            String groupId, String uid,
            String userName,
            long expiredAt, UrlEventCallback listener) {
        Log.d(LOG_TAG, "createMessagingUrl(String, String, String, long, UrlEventCallback)");

        mPeerManager.createMessagingUrl(groupId, uid, userName, expiredAt, listener);
    }

    public void createMessagingUrl(String groupId, final String uid, final String userName,
                                   int expiredInSecond, long expiredAt,
                                   UrlEventCallback listener) {
        Log.d(LOG_TAG, "createMessagingUrl(String, String, String, int, long, "
                + "UrlEventCallback)");
        mPeerManager.createMessagingUrl(
                groupId, uid, userName, expiredInSecond, expiredAt, listener);
    }

    /**
     * Builds an invitation URI for a room. The result arrives only through the callback, since the
     * method returns void.
     */
    public void createRoomInvitationUri(String roomId, String uid,
                                        String groupName, UrlEventCallback listener) {
        Log.d(LOG_TAG, "createRoomInvitationUri(String, String, UrlEventCallback)");
        mPeerManager.createRoomInvitationUri(roomId, uid, groupName, listener);
    }

    public void createMessagingUrl(
            String groupId, String uid,
            String userName, int expiredInSecond,
            List<String> invitees, long maxInviteesAliveTimestamp,
            UrlEventCallback listener) {
        Log.d(LOG_TAG, "createMessagingUrl(String, String, String, int, "
                +
                "List<String>, long, UrlEventCallback)");

        mPeerManager.createMessagingUrl(
                groupId, uid, userName, expiredInSecond, invitees,
                maxInviteesAliveTimestamp, listener);

    }

    /**
     * The whole intent is handed to the engine unchanged; this layer does not extract anything
     * from it.
     */
    public void getMessagingUrl(Intent intent, UrlEventCallback listener) {
        Log.d(LOG_TAG, "getMessagingUrl(Intent, UrlEventCallback)");
        mPeerManager.getMessagingUrl(intent, listener);
    }

    public void sendOfflineMessage(String roomId, String message) {
        Log.d(LOG_TAG, "sendOfflineMessage(String, String)");
        mPeerManager.sendOfflineMessage(roomId, message);
    }

    public void getOfflineMessage(String roomId, GetOfflineMessageCallback listener) {
        Log.d(LOG_TAG, "sendOfflineMessage(String, GetOfflineMessageCallback)");
        mPeerManager.getOfflineMessage(roomId, listener);
    }

    /**
     * A synchronous check that returns a ResultType from UrlEventCallback rather than a boolean,
     * so callers can tell outcomes apart without waiting for a callback.
     */
    public UrlEventCallback.ResultType isValidUri(Uri uri, String uid) {
        Log.d(LOG_TAG, "isValidUri(Uri, String)");
        return mPeerManager.isValidUri(uri, uid);
    }

    public void cancelInvite(String roomId, String invitee,
                             ReservedMemberEventCallback listener) {
        Log.d(LOG_TAG, "cancelInvite(String, String, ReservedMemberEventCallback)");
        mPeerManager.cancelInvite(roomId, invitee, listener);
    }

    public void kickOutMemberFromRoom(String roomId, String user) {
        Log.d(LOG_TAG, "kickOutMemberFromRoom(String, String)");
        mPeerManager.kickOutMemberFromRoom(roomId, user);
    }

    public List<String> getReservedAccessIds(String roomId) {
        Log.d(LOG_TAG, "getReservedAccessIds(String)");
        return mPeerManager.getReservedAccessIds(roomId);
    }

    /**
     * Returns an int guest id for an access id within a room, straight from the engine.
     */
    public int getGuestIdFromReservedAccessId(String accessId, String roomId) {
        Log.d(LOG_TAG, "getGuestIdFromReservedAccessId(String, String)");
        return mPeerManager.getGuestIdFromReservedAccessId(accessId, roomId);
    }

    /**
     * Both transport switches log the value they receive and pass it on unchanged. Relay-only and
     * TCP-only are set independently, each with its own boolean.
     */
    public void setRtcIceTransportPolicyRelay(boolean policyOnlyRelay) {
        Log.d(LOG_TAG, "setRtcIceTransportPolicyRelay : " + policyOnlyRelay);
        mPeerManager.setRtcIceTransportPolicyRelay(policyOnlyRelay);
    }

    public void setTurnOverTcpOnly(boolean policyTcpOnly) {
        Log.d(LOG_TAG, "setTurnOverTcpOnly : " + policyTcpOnly);
        mPeerManager.setTurnOverTcpOnly(policyTcpOnly);
    }

}
