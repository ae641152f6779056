/*
 * Tracks media calls in two lists, each locked on itself. The first holds every tracked call; the
 * second holds peer ids of initiator calls that have opened. Several queries copy the call list
 * under its lock and inspect MediaCall state on the copy. Where both locks are held at once, the
 * call list is locked first, and new code should keep that order. The add methods refuse
 * duplicates, so each list holds an entry at most once.
 */
package com.velnenor.anytimetalk.voice.connection.media;

import com.velnenor.anytimetalk.core.MediaCall;
import com.velnenor.anytimetalk.voice.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MediaConnectionManager {

    private static final String LOG_TAG = MediaConnectionManager.class.getSimpleName();

    private final ArrayList<MediaCall> mMediaConnections = new ArrayList<MediaCall>();
    /**
     * Filled through addInitiatorAndOpenedPeerId and emptied by removal, closeAll,
     * removeInitiatorMediaConnections or init.
     */
    private final ArrayList<String> mInitiatorAndOpenedPeerIds = new ArrayList<String>();

    /* package */ boolean addMediaConnection(MediaCall mediaCall) {
        synchronized (mMediaConnections) {
            // contains uses equals, so a second add of the same call returns false and only logs.
            if (mMediaConnections.contains(mediaCall) == false) {
                return mMediaConnections.add(mediaCall);
            } else {
                Log.d(LOG_TAG, "addMediaConnection: " + mediaCall.getPeerId() + " is already added");
            }
            return false;
        }
    }

    /* package */ void closeAllMediaConnections() {
        ArrayList<MediaCall> closeItems;
        synchronized (mMediaConnections) {
            // Both lists are emptied before any call is closed. release and reset still hold the
            // call-list lock while this runs, and the monitor is reentrant, so the inner
            // synchronized block proceeds.
            closeItems = new ArrayList<MediaCall>(mMediaConnections);
            mMediaConnections.clear();
        }
        synchronized (mInitiatorAndOpenedPeerIds) {
            mInitiatorAndOpenedPeerIds.clear();
        }
        for (MediaCall mediaCall : closeItems) {
            mediaCall.close();
        }
    }

    /* package */ boolean initiatorAndOpenedPeerIdExist(String peerId) {
        synchronized (mInitiatorAndOpenedPeerIds) {
            return mInitiatorAndOpenedPeerIds.contains(peerId);
        }
    }

    /* package */ boolean initiatorConnectionExist() {
        ArrayList<MediaCall> closeItems;
        synchronized (mMediaConnections) {
            closeItems = new ArrayList<MediaCall>(mMediaConnections);
        }
        // True as soon as one initiator call is not closed; receiver calls and closed calls are
        // ignored.
        for (MediaCall mediaCall : closeItems) {
            if (mediaCall.isInitiator()) {
                if (!(mediaCall.isClosed())) {
                    return true;
                }
            }
        }
        return false;
    }

    /* package */ List<MediaCall> getInitiatorAndNotOpenedMediaConnections() {
        List<MediaCall> initiatorMediaCalls = new ArrayList<MediaCall>();
        synchronized (mMediaConnections) {
            for (MediaCall mediaCall : mMediaConnections) {
                if (mediaCall.isInitiator()) {
                    // This nests the opened-ids lock inside the call-list lock. Closed calls are
                    // not filtered out. The result is a new list, and nothing is removed.
                    if (!(initiatorAndOpenedPeerIdExist(mediaCall.getPeerId()))) {
                        initiatorMediaCalls.add(mediaCall);
                    }
                }
            }
        }
        return initiatorMediaCalls;
    }

    /* package */ boolean initiatorConnectionExistAndNotContain(String peerId) {
        boolean exist = false;
        ArrayList<MediaCall> copyItems;
        synchronized (mMediaConnections) {
            copyItems = new ArrayList<MediaCall>(mMediaConnections);
        }
        // Closed calls are skipped. With open initiator calls to A and B, peerId A gives false,
        // because any match returns false at once. peerId C gives true. With no open initiator
        // call, the result is false.
        for (MediaCall mediaCall : copyItems) {
            if (mediaCall.isClosed()) {
                continue;
            }
            if (mediaCall.isInitiator()) {
                if (mediaCall.getPeerId().equals(peerId)) {
                    return false;
                } else {
                    exist = true;
                }
            }
        }
        return exist;
    }

    /* package */ void release() {
        synchronized (mMediaConnections) {
            closeAllMediaConnections();
        }
    }

    /* package */ void removeInitiatorAndOpenedPeerId(String peerId) {
        synchronized (mInitiatorAndOpenedPeerIds) {
            if (mInitiatorAndOpenedPeerIds.contains(peerId)) {
                mInitiatorAndOpenedPeerIds.remove(peerId);
            }
        }
    }

    /* package */ List<MediaCall> removeInitiatorMediaConnections() {
        List<MediaCall> removeItems = new ArrayList<MediaCall>();
        synchronized (mMediaConnections) {
            // Matches are collected first and removed with removeAll, so the list is never changed
            // during iteration. The whole opened set is cleared, since no initiator call remains.
            for (MediaCall mediaCall : mMediaConnections) {
                if (mediaCall.isInitiator()) {
                    removeItems.add(mediaCall);
                }
            }
            mMediaConnections.removeAll(removeItems);
        }
        synchronized (mInitiatorAndOpenedPeerIds) {
            mInitiatorAndOpenedPeerIds.clear();
        }
        return removeItems;
    }

    /* package */ boolean removeMediaConnection(MediaCall mediaCall) {
        synchronized (mMediaConnections) {
            return mMediaConnections.remove(mediaCall);
        }
    }

    /* package */ void reset() {
        synchronized (mMediaConnections) {
            closeAllMediaConnections();
        }
    }

    /* package */ boolean addInitiatorAndOpenedPeerId(String peerId) {
        // An id is recorded only when no open initiator call goes to a different peer. With one
        // open initiator call to A, adding "A" succeeds. Adding "B" then returns false, as does a
        // repeated "A".
        if (initiatorConnectionExistAndNotContain(peerId) == false) {
            synchronized (mInitiatorAndOpenedPeerIds) {
                if (!mInitiatorAndOpenedPeerIds.contains(peerId)) {
                    return mInitiatorAndOpenedPeerIds.add(peerId);
                }
            }
        }
        return false;
    }


    /* package */ List<String> getPeerIdList(String myPeerId) {
        List<String> keyList = new ArrayList<String>();
        synchronized (mMediaConnections) {
            // Initiator calls all map to myPeerId, so any number of them yield one entry; null ids
            // are skipped, and order is first seen. For example, initiator calls to A and B plus
            // an incoming call from C give [myPeerId, C].
            for (MediaCall mediaCall : mMediaConnections) {
                if (!(mediaCall.isClosed())) {
                    String peerId;
                    if (mediaCall.isInitiator()) {
                        peerId = myPeerId;
                    } else {
                        peerId = mediaCall.getPeerId();
                    }
                    if (peerId != null && !keyList.contains(peerId)) {
                        keyList.add(peerId);
                    }
                }
            }
        }
        return keyList;
    }

    /* package */ void init() {
        // Unlike release and reset, this clears both lists without closing any call.
        synchronized (mMediaConnections) {
            mMediaConnections.clear();
        }
        synchronized (mInitiatorAndOpenedPeerIds) {
            mInitiatorAndOpenedPeerIds.clear();
        }
    }
}
