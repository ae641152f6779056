/*
 * Local binder that AudioCommunicationService.onBind hands to clients: a client in the same
 * process casts the returned IBinder to this class and calls its public methods. Each method calls
 * the service method of the same name with the same arguments in the same order and returns its
 * result. It adds no logging, checks or thread switching, so calls run on the caller's thread and
 * go straight to the service and on to its PeerManager. Its only state is the service reference
 * fixed at construction.
 */
package com.velnenor.anytimetalk.voice.app.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Binder;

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
import com.velnenor.anytimetalk.voice.user.data.UserInfo;

import java.io.File;
import java.util.List;

public class AudioCommunicationServiceBinder extends Binder {
    /**
     * Final and set once by the constructor, so the binder stays tied to the service instance that
     * created it for its whole life, including after that service is destroyed.
     */
    private final AudioCommunicationService mService;

    /**
     * Called from the service's field initializer while that service is still being constructed.
     * For that reason the constructor only stores the reference and calls no service method.
     */
    public AudioCommunicationServiceBinder(AudioCommunicationService service) {
        mService = service;
    }

    /**
     * Public counterpart of the service's cancelJoin. Here and below, package-private service
     * methods become callable from other packages through this class.
     */
    public boolean cancelJoin(Uri invitationUri, String groupName, LeaveGroupCallback listener) {
        return mService.cancelJoin(invitationUri, groupName, listener);
    }

    public boolean createGroup(String gid, String name, CreateGroupCallback listener) {
        return mService.createGroup(gid, name, listener);
    }

    public boolean joinToGroup(String uid, String gid, JoinGroupCallback listener) {
        return mService.joinToGroup(uid, gid, listener);
    }

    public boolean joinToGroup(Uri invitationUri, String groupName, JoinGroupCallback listener) {
        return mService.joinToGroup(invitationUri, groupName, listener);
    }

    public boolean leaveGroup(String gid, LeaveGroupCallback listener) {
        return mService.leaveGroup(gid, listener);
    }

    public List<Group> getGroups() {
        return mService.getGroups();
    }

    /**
     * The parameter is named groupId here but fills the gid parameter the service expects; names
     * differ between the layers, positions match.
     */
    public List<String> getTalkingMembers(String groupId) {
        return mService.getTalkingMembers(groupId);
    }

    public List<UserInfo> getGroupUsers(String gid) {
        return mService.getGroupUsers(gid);
    }

    public String sendAvatarSound(String groupId, AvatarSound.Type type, String fileName) {
        return mService.sendAvatarSound(groupId, type, fileName);
    }

    /**
     * The list overload sends to several uids at once. The list is passed through as is; nothing
     * here copies it.
     */
    public String sendAvatarSound(String groupId, AvatarSound.Type type, List<String> uids,
                                  String fileName) {
        return mService.sendAvatarSound(groupId, type, uids, fileName);
    }

    public String sendAvatarSound(String groupId, AvatarSound.Type type, String uid, String fileName) {
        return mService.sendAvatarSound(groupId, type, uid, fileName);
    }

    public boolean deleteReceivedData(String uid) {
        return mService.deleteReceivedData(uid);
    }

    public boolean deleteReceivedData() {
        return mService.deleteReceivedData();
    }

    public boolean deleteReceivedAvatarSound() {
        return mService.deleteReceivedAvatarSound();
    }

    /**
     * The two-id and one-id overloads of playReceivedSound and stopReceivedSound map one to one
     * onto service overloads with the same parameter lists.
     */
    public boolean playReceivedSound(String gid, String uid, PlayOption option, SoundPlayListener listener) {
        return mService.playReceivedSound(gid, uid, option, listener);
    }

    public boolean playReceivedSound(String uid, PlayOption option, SoundPlayListener listener) {
        return mService.playReceivedSound(uid, option, listener);
    }

    public boolean stopReceivedSound(String uid) {
        return mService.stopReceivedSound(uid);
    }

    public boolean stopReceivedSound(String gid, String uid) {
        return mService.stopReceivedSound(gid, uid);
    }

    /**
     * Returns the engine's preset count unchanged, with no caching at this layer.
     */
    public int getAvatarSoundPresetSize() {
        return mService.getAvatarSoundPresetSize();
    }

    public boolean isAvatarSoundExist(String type, String parameter) {
        return mService.isAvatarSoundExist(type, parameter);
    }

    /**
     * Goes to the service overload, which fills in null settings before reaching the engine.
     */
    public boolean playAvatarSound(AvatarSound.Type avatarSoundType, SoundPlayListener listener) {
        return mService.playAvatarSound(avatarSoundType, listener);
    }

    public boolean playAvatarSound(AvatarSound.Type type, AvatarSound.SettingEx setting, SoundPlayListener listener) {
        return mService.playAvatarSound(type, setting, listener);
    }

    public boolean stopAvatarSound() {
        return mService.stopAvatarSound();
    }

    public boolean stopAvatarSound(int streamId) {
        return mService.stopAvatarSound(streamId);
    }

    /**
     * startTalk and stopTalk keep the talk naming here; the service translates them to the
     * engine's startCall and stopCall.
     */
    public boolean startTalk(String gid, boolean isGroupCall) {
        return mService.startTalk(gid, isGroupCall);
    }

    public boolean stopTalk(String gid) {
        return mService.stopTalk(gid);
    }

    /**
     * Void calls such as this one give the caller no result. Any exception from the service
     * propagates straight out.
     */
    public void startAudioRecording() {
        mService.startAudioRecording();
    }

    public void setSpeakerMute(boolean mute) {
        mService.setSpeakerMute(mute);
    }

    public void setEnableNoiseFilter(boolean enableNoiseFilter) {
        mService.setEnableNoiseFilter(enableNoiseFilter);
    }

    /**
     * The debug recording controls are public binder methods like the others; nothing in this
     * class limits who may call them.
     */
    public void setMyTalkRecordForDebug(boolean enable) {
        mService.setMyTalkRecordForDebug(enable);
    }

    public void setReceivedTalkRecordForDebug(boolean enable) {
        mService.setReceivedTalkRecordForDebug(enable);
    }

    public void setMyTalkRecordMaxFileSize(int maxFileSize) {
        mService.setMyTalkRecordMaxFileSize(maxFileSize);
    }

    public void setReceivedTalkRecordMaxFileSize(int maxFileSize) {
        mService.setReceivedTalkRecordMaxFileSize(maxFileSize);
    }

    public File[] getMyTalkRecordedFilesForDebug() {
        return mService.getMyTalkRecordedFilesForDebug();
    }

    public File[] getReceivedTalkRecordedFilesForDebug() {
        return mService.getReceivedTalkRecordedFilesForDebug();
    }

    public String getApiVersion() {
        return mService.getApiVersion();
    }

    /**
     * The sign-in calls below return the service's boolean directly. Anything further arrives
     * through the Firebase callback type passed in.
     */
    public boolean signIn(String idToken, FirebaseSignInCallback listener) {
        return mService.signIn(idToken, listener);
    }

    public boolean syncSignIn(FirebaseSignInStateCallback listener) {
        return mService.syncSignIn(listener);
    }

    public boolean signOut(boolean isForce, FirebaseSignOutCallback listener) {
        return mService.signOut(isForce, listener);
    }

    public boolean setConnectionEventListener(ConnectionEventListener listener) {
        return mService.setConnectionEventListener(listener);
    }

    /**
     * Looking up your own state takes only a uid, while getOnlineState also needs a gid to find a
     * member within a group.
     */
    public OnlineState getMyOnlineState(String uid) {
        return mService.getMyOnlineState(uid);
    }

    public boolean setOnlineState(String uid, OnlineState state) {
        return mService.setOnlineState(uid, state);
    }

    public OnlineState getOnlineState(String gid, String uid) {
        return mService.getOnlineState(gid, uid);
    }

    public boolean protectGroup(String gid, ProtectGroupCallback listener) {
        return mService.protectGroup(gid, listener);
    }

    public boolean unprotectGroup(String gid, ProtectGroupCallback listener) {
        return mService.unprotectGroup(gid, listener);
    }

    public boolean isProtectedRoom(String roomId) {
        return mService.isProtectedRoom(roomId);
    }

    public UserInfo getMyUserInfo(String uid) {
        return mService.getMyUserInfo(uid);
    }

    public UserInfo getUserInfo(String gid, String uid) {
        return mService.getUserInfo(gid, uid);
    }

    /**
     * The three createMessagingUrl overloads differ only in their expiry and invitee arguments.
     * Each returns void, and any created URL reaches the UrlEventCallback.
     */
    public void createMessagingUrl(
            String gid, String uid,
            String userName, long expiredAt, UrlEventCallback listener) {
        mService.createMessagingUrl(gid, uid, userName, expiredAt, listener);
    }

    public void createMessagingUrl(String gid, String uid, String userName, int expiredInSecond,
                                   long expiredAt, UrlEventCallback listener) {
        mService.createMessagingUrl(gid, uid, userName, expiredInSecond, expiredAt, listener);
    }

    /**
     * displayName here fills the service parameter named groupName.
     */
    public void createRoomInvitationUri(String gid, String uid, String displayName,
                                        UrlEventCallback listener) {
        mService.createRoomInvitationUri(gid, uid, displayName, listener);
    }

    public void createMessagingUrl(
            String gid, String uid,
            String userName, int expiredInSecond,
            List<String> invitees, long maxInviteesAliveTimestamp,
            UrlEventCallback listener) {

        mService.createMessagingUrl(gid, uid, userName,
                expiredInSecond, invitees, maxInviteesAliveTimestamp, listener);
    }

    public void getMessagingUrl(Intent intent, UrlEventCallback listener) {
        mService.getMessagingUrl(intent, listener);
    }

    public void sendOfflineMessage(String roomId, String message) {
        mService.sendOfflineMessage(roomId, message);
    }

    public void getOfflineMessage(String roomId, GetOfflineMessageCallback listener) {
        mService.getOfflineMessage(roomId, listener);
    }

    /**
     * Returns the ResultType synchronously, unlike the URL creators above, which answer through
     * the callback.
     */
    public UrlEventCallback.ResultType isValidUri(Uri uri, String uid) {
        return mService.isValidUri(uri, uid);
    }

    public void cancelInvite(String roomId, String invitee, ReservedMemberEventCallback listener) {
        mService.cancelInvite(roomId, invitee, listener);
    }

    public void kickOutMemberFromRoom(String roomId, String user) {
        mService.kickOutMemberFromRoom(roomId, user);
    }

    public List<String> getReservedAccessIds(String roomId) {
        return mService.getReservedAccessIds(roomId);
    }

    /**
     * Returns a primitive int, so this layer cannot hand back null for the guest id.
     */
    public int getGuestIdFromReservedAccessId(String accessId, String roomId) {
        return mService.getGuestIdFromReservedAccessId(accessId, roomId);
    }

    /**
     * The transport switches pass the boolean through untouched; the service logs it before
     * handing it to the engine.
     */
    public void setRtcIceTransportPolicyRelay(boolean policyOnlyRelay) {
        mService.setRtcIceTransportPolicyRelay(policyOnlyRelay);
    }

    public void setTurnOverTcpOnly(boolean policyTcpOnly) {
        mService.setTurnOverTcpOnly(policyTcpOnly);
    }

}
