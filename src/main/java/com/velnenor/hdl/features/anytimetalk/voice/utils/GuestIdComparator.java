/*
 * Orders member list items by ascending guest id, the same key AnytimeTalkGroupItem.sortList uses.
 */
package com.velnenor.hdl.features.anytimetalk.voice.utils;

import com.velnenor.hdl.features.anytimetalk.voice.ui.adapter.AnytimeTalkMemberListAdapter;

import java.io.Serializable;
import java.util.Comparator;

public class GuestIdComparator implements Serializable, Comparator<AnytimeTalkMemberListAdapter.ListItem> {

    @Override
    public int compare(AnytimeTalkMemberListAdapter.ListItem lhs,
            AnytimeTalkMemberListAdapter.ListItem rhs) {
        return lhs.mUserInfo.getGuestId() - rhs.mUserInfo.getGuestId();
    }

}
