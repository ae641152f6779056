/*
 * Turns UserInfo records into entries in the shared AnytimeTalkGroupItem roster and reuses an
 * entry that has the same user id rather than adding a second one. The two create wrappers differ
 * only in the self flag. getTargetUserItem only looks entries up.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.item;

import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.user.data.UserInfo;
import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.Map;

public class AnytimeTalkUserItemProvider {

    private static final Class<AnytimeTalkUserItemProvider> LOG_TAG =
            AnytimeTalkUserItemProvider.class;

    public static AnytimeTalkUserItem createMyUserItem(UserInfo userInfo,
            Map<String, String> talkingUserIdMap) {
        return createUserItem(userInfo, talkingUserIdMap, true);
    }

    public static AnytimeTalkUserItem createOtherUserItem(UserInfo userInfo,
            Map<String, String> talkingUserIdMap) {
        return createUserItem(userInfo, talkingUserIdMap, false);
    }

    /**
     * A user counts as talking when its id is a key of talkingUserIdMap, so the map must not be
     * null. A null userInfo returns null before the map is read.
     */
    public static AnytimeTalkUserItem createUserItem(UserInfo userInfo,
            Map<String, String> talkingUserIdMap, boolean isSelf) {

        if (userInfo == null) {
            return null;
        }

        HostAppLog.d(LOG_TAG, "createUserItem() userId : " + userInfo.getId());

        String userId = userInfo.getId();
        String userName = userInfo.getDisplayName();
        int guestId = userInfo.getGuestId();

        boolean isTalking = talkingUserIdMap.containsKey(userId);
        boolean isOnline = OnlineState.ONLINE == userInfo.getOnlineState();
        boolean isOwner = userInfo.isOwner();
        AnytimeTalkUserItem user = AnytimeTalkGroupItem.getUserInfo(userId);

        // When an entry is reused, only the talking, online and owner flags are refreshed. Name,
        // guest id and self flag keep the values from the first creation.
        if (user != null) {
            user.setIsTalking(isTalking);
            user.setIsOnline(isOnline);
            user.setIsOwner(isOwner);

            return user;
        }

        user = new AnytimeTalkUserItem(userId, userName, isTalking, isOnline, isSelf, isOwner,
                guestId);

        AnytimeTalkGroupItem.addUser(user);

        return user;
    }

    /**
     * Matches by id only and never adds an entry; a null userInfo or an id not in the roster gives
     * null.
     */
    public static AnytimeTalkUserItem getTargetUserItem(UserInfo userInfo) {
        if (AnytimeTalkGroupItem.getList() != null) {
            if (userInfo == null) {
                return null;
            }
            for (AnytimeTalkUserItem item : AnytimeTalkGroupItem.getList()) {
                if (item.getUserId().equals(userInfo.getId())) {
                    return item;
                }
            }
        }

        return null;
    }

}
