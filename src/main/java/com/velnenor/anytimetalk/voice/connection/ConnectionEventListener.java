package com.velnenor.anytimetalk.voice.connection;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;

/**
 * Interface for event notification.
 * @hide
 */
public interface ConnectionEventListener {

    /**
     * Error type.
     */
    enum ErrorType {
        /** Group ID is invalid.*/
        INVALID_GROUP_ID,
        /** Token expired.*/
        TOKEN_EXPIRED,
        /** Abnormal group change(NotIntentionally called disconnect()).*/
        ABNORMAL_GROUP_CHANGE,
        /** Disconnected server.*/
        UNKNOWN_ERROR;

    }

    /**
     * Talk error type.
     */
    enum TalkErrorType {
        /** The target user was lost.*/
        TARGET_USER_LOST,
        /** All target users were lost.*/
        ALL_TARGET_USER_LOST,
        /** The error not specified. */
        UNKNOWN_ERROR;
    }

    /**
     * Called when Online State changed in a group.
     * @param groupId Updated the group ID.
     * @param newState New Online State
     */
    void onMyOnlineStateChanged(String groupId, OnlineState newState);

    /**
     * Called when New user found in a group.
     * @param groupId Group ID.
     * @param userInfo User info.
     */
    void onUserFound(String groupId, UserInfo userInfo);

    /**
     * Called when user left from a group.
     * @param groupId The group ID.
     * @param peerId User's peer ID.
     */
    void onUserLeft(String groupId, String peerId);

    /**
     * Called when a user online state changed in a group.
     *
     * @param groupId   Updated the group ID.
     * @param userInfo  User whose state was updated.
     */
    void onOnlineStateChanged(String groupId, UserInfo userInfo);

    /**
     * Called when network state is changed.
     * @param connected network connection.
     */
    void onNetworkStateChanged(boolean connected);

    /**
     * Called when Error Occurred.
     * @param groupId The group ID.
     * @param error Error type.
     */
    void onError(String groupId, ErrorType error);

    /**
     * Called when expired accessId removed.
     *
     * @param groupId                 The group ID.
     * @param removedAccessIdInfoCode result code.
     * @param amountOfCache           number of cache.
     */
    void onExpiredAccessIdRemoved(String groupId, String removedAccessIdInfoCode, int amountOfCache);

    /**
     * The group to enter a password.
     *
     * @param groupId The group ID.
     */
    void onGroupProtected(String groupId);

    /**
     * Passwords do not match.
     *
     * @param groupId The group ID.
     */
    void onGroupUnprotected(String groupId);

    /**
     * Own speech start.
     *
     * @param groupId The group ID.
     */
    void onMyTalkStarted(String groupId);

    /**
     * Own speech stop.
     *
     * @param groupId The group ID.
     */
    void onMyTalkStopped(String groupId);

    /**
     * Remote speech.
     *
     * @param groupId   Group ID.
     * @param userInfo  User info.
     */
    void onTalkStarted(String groupId, UserInfo userInfo);

    /**
     * Remote speech stops.
     *
     * @param groupId   Group ID.
     * @param userInfo  User info.
     */
    void onTalkStopped(String groupId, UserInfo userInfo);

    /**
     * Speech error.
     *
     * @param groupId   Group ID.
     * @param error     Error type.
     * @param userInfo  User info.
     */
    void onTalkError(String groupId, TalkErrorType error, UserInfo userInfo);

    /**
     * Sound receive.
     *
     * @param groupId   Group ID.
     * @param peerId    Peer ID.
     * @param soundType Sound type.
     * @param label     Message ID.
     */
    void onAvatarSoundReceived(String groupId, String peerId, AvatarSound.Type soundType, String label);

    /**
     * Throughout the sound arrival,
     *
     * @param label Message ID.
     */
    void onAvatarSoundArrived(String label, AvatarSound.Type soundType, String fileName);
}
