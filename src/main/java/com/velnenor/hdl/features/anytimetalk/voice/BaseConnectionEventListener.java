/*
 * Gives every ConnectionEventListener callback an empty body, so a subclass overrides only the
 * group, talk, online, user, network, error and avatar sound events it handles and ignores the
 * rest.
 */
package com.velnenor.hdl.features.anytimetalk.voice;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.connection.ConnectionEventListener;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;

/**
 * Being abstract, it is only instantiated through a subclass, which may be anonymous and override
 * a single callback.
 */
public abstract class BaseConnectionEventListener implements ConnectionEventListener {

    @Override
    public void onGroupUnprotected(String groupId) {
    }

    @Override
    public void onGroupProtected(String groupId) {
    }

    @Override
    public void onTalkStarted(String groupId, UserInfo userInfo) {
    }

    @Override
    public void onTalkStopped(String groupId, UserInfo userInfo) {
    }

    @Override
    public void onMyTalkStarted(String groupId) {
    }

    @Override
    public void onMyTalkStopped(String groupId) {
    }

    @Override
    public void onOnlineStateChanged(String groupId, UserInfo userInfo) {
    }

    @Override
    public void onMyOnlineStateChanged(String groupId, OnlineState state) {
    }

    @Override
    public void onUserFound(String groupId, UserInfo userInfo) {
    }

    @Override
    public void onUserLeft(String groupId, String userId) {
    }

    /**
     * Network availability changes are ignored by default.
     */
    @Override
    public void onNetworkStateChanged(boolean isAvailable) {
    }

    /**
     * Errors reported here are discarded unless a subclass overrides this method.
     */
    @Override
    public void onError(String groupId, ErrorType errorType) {
    }

    /**
     * Talk errors for a user are likewise ignored by default.
     */
    @Override
    public void onTalkError(String groupId, TalkErrorType errorType, UserInfo userInfo) {
    }

    @Override
    public void onExpiredAccessIdRemoved(String groupId, String accessId, int guestId) {
    }

    @Override
    public void onAvatarSoundArrived(String groupId, AvatarSound.Type type, String targetId) {
    }

    @Override
    public void onAvatarSoundReceived(String groupId, String targetId, AvatarSound.Type type, String accessId) {
    }
}
