package com.velnenor.anytimetalk.voice.user.data;

import com.velnenor.anytimetalk.voice.app.OnlineState;

/**
 * <pre>
 * "owner user" entry in "owner room" is me(user of this device).
 * This class represents that user information.
 * </pre>
 */
public class MyUserInfo extends UserInfo {
    /**
     * Class constructor
     * @param id the user id
     * @param displayName the user display name
     * @param onlineState the user online state
     * @param isOwner whether the user is the room owner
     * @param guestId the guest id
     */
    public MyUserInfo(String id,
                      String displayName,
                      OnlineState onlineState,
                      boolean isOwner,
                      int guestId) {
        // Adds no state, so equals still tells apart a MyUserInfo and a UserInfo with the same
        // fields by their class.
        super(id, displayName, onlineState, isOwner, guestId);
    }
}
