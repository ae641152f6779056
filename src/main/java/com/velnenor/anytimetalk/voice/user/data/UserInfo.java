package com.velnenor.anytimetalk.voice.user.data;

import com.velnenor.anytimetalk.voice.app.OnlineState;

/**
 * <pre>
 * A user represents application registered user.
 * This class represents user information(profile + online state)
 * </pre>
 */
public class UserInfo {

    private final String mId;

    private final String mDisplayName;

    private final OnlineState mOnlineState;

    private final boolean mIsOwner;

    private final int mGuestId;

    /**
     * Class constructor
     * @param id the user id
     * @param displayName the user display name
     * @param onlineState the user online state
     * @param isOwner whether the user is the room owner
     * @param guestId the guest id
     */
    public UserInfo(String id,
                    String displayName,
                    OnlineState onlineState,
                    boolean isOwner,
                    int guestId) {
        mId = id;
        mDisplayName = displayName;
        mOnlineState = onlineState;
        mIsOwner = isOwner;
        mGuestId = guestId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes instead of using instanceof keeps a UserInfo from ever equalling a
        // MyUserInfo, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        UserInfo userInfo = (UserInfo) o;

        if (mIsOwner != userInfo.mIsOwner) return false;
        // Id, display name and online state must not be null here or in hashCode, since both call
        // methods on them.
        if (!mId.equals(userInfo.mId)) return false;
        if (!mDisplayName.equals(userInfo.mDisplayName)) return false;
        if (mOnlineState != userInfo.mOnlineState) return false;
        return mGuestId == userInfo.mGuestId;

    }

    /**
     * Returns display name of the user.
     *
     * @return the display name of the user
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Returns the guest id of the user
     *
     * @return The guest id
     */
    public int getGuestId() {
        return mGuestId;
    }

    /**
     * Returns unique id of the user.
     *
     * @return the unique id of the user
     */
    public String getId() {
        return mId;
    }

    /**
     * Returns online state of user.
     *
     * @return the online state of the user
     */
    public OnlineState getOnlineState() {
        return mOnlineState;
    }

    /**
     * Uses the same fields as equals, so equal objects always get equal hash codes; multiplying by
     * 31 spreads values that differ only in field order.
     */
    @Override
    public int hashCode() {
        int result = mId.hashCode();
        result = 31 * result + mDisplayName.hashCode();
        result = 31 * result + mOnlineState.hashCode();
        result = 31 * result + (mIsOwner ? 1 : 0);
        result = 31 * result + mGuestId;
        return result;
    }

    /**
     * Checks whether the user is the room owner
     *
     * @return {@code true} if owner, {@code false} otherwise
     */
    public boolean isOwner() {
        return mIsOwner;
    }
}
