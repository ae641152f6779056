/*
 * Holds one group member's display state. The id, name, self flag and guest id are fixed at
 * construction. AnytimeTalkUserItemProvider refreshes the talking, online and owner flags on an
 * existing instance instead of building a new one.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.item;

import com.velnenor.hdl.features.anytimetalk.voice.ui.animation.TalkingStatusAnimation;

public class AnytimeTalkUserItem {

    /**
     * Null until a caller attaches an animation with setTalkingStatusAnimation; the constructor
     * never sets it.
     */
    private TalkingStatusAnimation mTalkingStatusAnimation;

    private String mUserId;

    private String mUserName;

    private boolean mIsTalking;

    private boolean mIsOnline;

    private boolean mIsSelf;

    private boolean mIsOwner;

    /**
     * The sort key AnytimeTalkGroupItem.sortList orders the roster by.
     */
    private int mGuestId;

    /**
     * This class is put together the information which relate to group member.
     */
    public AnytimeTalkUserItem(String userId, String userName, boolean isTalking, boolean isOnline,
            boolean isSelf, boolean isOwner, int guestId) {
        mUserId = userId;
        mUserName = userName;
        mIsTalking = isTalking;
        mIsOnline = isOnline;
        mIsSelf = isSelf;
        mIsOwner = isOwner;
        mGuestId = guestId;
    }

    public int getGuestId() {
        return mGuestId;
    }

    public TalkingStatusAnimation getTalkingStatusAnimation() {
        return mTalkingStatusAnimation;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public boolean isOnline() {
        return mIsOnline;
    }

    public boolean isOwner() {
        return mIsOwner;
    }

    public boolean isSelf() {
        return mIsSelf;
    }

    public boolean isTalking() {
        return mIsTalking;
    }

    public void setIsOnline(boolean isOnline) {
        mIsOnline = isOnline;
    }

    public void setIsOwner(boolean isOwner) {
        mIsOwner = isOwner;
    }

    public void setIsTalking(boolean istalking) {
        mIsTalking = istalking;
    }

    public void setTalkingStatusAnimation(TalkingStatusAnimation talkingStatusAnimation) {
        mTalkingStatusAnimation = talkingStatusAnimation;
    }

}
