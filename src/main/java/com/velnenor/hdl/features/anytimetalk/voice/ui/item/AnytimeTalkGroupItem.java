/*
 * Keeps one process-wide roster of talk group members in a static list, with every method holding
 * the class lock. AnytimeTalkUserItemProvider checks getUserInfo before it calls addUser. Lookups
 * scan the list by user id and return the first match, and sortList orders the roster by guest id.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.item;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AnytimeTalkGroupItem {

    private static final Class<AnytimeTalkGroupItem> LOG_TAG = AnytimeTalkGroupItem.class;

    /**
     * Shared by all callers until clearList runs; the order is insertion order unless sortList has
     * run.
     */
    private static final List<AnytimeTalkUserItem> sUserList = new ArrayList<>();

    /**
     * Appends without checking ids, so a caller that skips the lookup can store two entries for
     * one user.
     */
    public static synchronized void addUser(AnytimeTalkUserItem item) {
        sUserList.add(item);
    }

    public static synchronized boolean alreadyExist(String id) {
        if (sUserList.isEmpty()) {
            return false;
        }

        for (AnytimeTalkUserItem item : sUserList) {
            if (item.getUserId().equals(id)) {
                return true;
            }
        }

        return false;
    }

    public static synchronized void clearList() {
        sUserList.clear();
    }

    public static synchronized AnytimeTalkUserItem get(int index) {
        return sUserList.get(index);
    }

    /**
     * Returns the shared list itself, not a copy, so any change made through it alters the roster.
     */
    public static synchronized List<AnytimeTalkUserItem> getList() {
        HostAppLog.d(LOG_TAG, "getList() sUserList.size() : " + sUserList.size());
        return sUserList;
    }

    public static synchronized AnytimeTalkUserItem getUserInfo(String userId) {
        HostAppLog.d(LOG_TAG, "getUserInfo() userId : " + userId);

        if (sUserList.isEmpty()) {
            return null;
        }

        for (AnytimeTalkUserItem item : sUserList) {
            if (item.getUserId().equals(userId)) {
                return item;
            }
        }
        return null;
    }

    public static synchronized void removeUser(String id) {

        if (sUserList.isEmpty()) {
            return;
        }

        for (AnytimeTalkUserItem item : sUserList) {
            if (item.getUserId().equals(id)) {
                // The break right after the remove means the iterator is never advanced once the
                // list has changed.
                sUserList.remove(item);
                break;
            }
        }
    }

    public static synchronized void sortList() {
        if (sUserList.isEmpty()) {
            return;
        }

        // Ascending guest id: guest ids 5, 2, 9 sort to 2, 5, 9.
        Collections.sort(sUserList, new Comparator<AnytimeTalkUserItem>() {
            @Override
            public int compare(AnytimeTalkUserItem first, AnytimeTalkUserItem second) {
                return first.getGuestId() - second.getGuestId();
            }
        });
    }

}
