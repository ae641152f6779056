/*
 * Keeps an in-memory index of PeerInfo per (peer, group), plus two inverse membership maps, groups
 * per peer and peers per group. addPeer, removePeer and removeGroup keep these maps in step and
 * drop lists once they empty. Reserved access IDs sit in a separate per-peer map that only the
 * reserved-ID methods and clearAll touch. Non-private methods synchronize on the instance; the
 * private helpers assume the caller holds that lock. List getters return copies, so callers can
 * iterate them without holding the lock.
 */
package com.velnenor.anytimetalk.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local cache of user information.
 */
class PeerStore {
    /**
     * Peer information keyed by peer and group.
     */
    private final Map<ConnectionKey, PeerInfo> peerInfos
            = new HashMap<>();

    // Groups of each peer
    private final Map<String, List<String>> groupsByPeer
            = new HashMap<>();

    // Peers of each group
    private final Map<String, List<String>> peersByGroup
            = new HashMap<>();

    // Reserved access IDs of each peer
    private final Map<String, List<String>> reservedAccessIds
            = new HashMap<>();

    /**
     * Creates the group's list on first use. The contains check keeps each peer at most once, at
     * the cost of a linear scan.
     */
    private void addGroupMember(String groupId, String peerId) {
        List<String> peers = peersByGroup.get(groupId);
        if (peers == null) {
            peers = new ArrayList<>();
            peersByGroup.put(groupId, peers);
        }

        if (!peers.contains(peerId)) {
            peers.add(peerId);
        }
    }

    private void addPeerGroup(String peerId, String groupId) {
        List<String> groups = groupsByPeer.get(peerId);
        if (groups == null) {
            groups = new ArrayList<>();
            groupsByPeer.put(peerId, groups);
        }

        if (!groups.contains(groupId)) {
            groups.add(groupId);
        }
    }

    /**
     * No duplicate check is made, so the same ID can be added twice; removeReservedAccessId then
     * removes only one occurrence.
     */
    synchronized void addReservedAccessId(String accessId, String peerId) {
        if (reservedAccessIds.containsKey(peerId)) {
            reservedAccessIds.get(peerId).add(accessId);
        } else {
            List<String> accessIds = new ArrayList<>();
            accessIds.add(accessId);
            reservedAccessIds.put(peerId, accessIds);
        }
    }

    /**
     * An unknown peer is ignored, and an emptied list stays in the map.
     */
    synchronized void removeReservedAccessId(String accessId, String peerId) {
        if (reservedAccessIds.containsKey(peerId)) {
            reservedAccessIds.get(peerId).remove(accessId);
        }
    }

    /**
     * Returns the stored PeerInfo itself, not a copy, so a caller that changes its fields does so
     * outside this lock.
     */
    synchronized PeerInfo getPeerInfo(String peerId, String groupId) {
        ConnectionKey key = new ConnectionKey(peerId, groupId);
        PeerInfo peerInfo = peerInfos.get(key);
        return peerInfo;
    }

    /**
     * Adds the peer if absent.
     *
     * @return The previously stored info, or null if the peer was added.
     */
    synchronized PeerInfo addPeer(String peerId, String groupId) {
        ConnectionKey key = new ConnectionKey(peerId, groupId);
        PeerInfo peerInfo = peerInfos.get(key);
        if (peerInfo == null) {
            PeerInfo newPeerInfo = new PeerInfo();
            newPeerInfo.peerId = peerId;
            peerInfos.put(key, newPeerInfo);
        }

        addGroupMember(groupId, peerId);
        addPeerGroup(peerId, groupId);

        return peerInfo;
    }

    /**
     * Undoes addPeer for one pair. Emptied lists are pruned, so getPeersOf then returns an empty
     * list.
     */
    synchronized void removePeer(String peerId, String groupId) {
        peerInfos.remove(new ConnectionKey(peerId, groupId));

        List<String> peers = peersByGroup.get(groupId);
        if (peers != null) {
            peers.remove(peerId);
            if (peers.isEmpty()) {
                peersByGroup.remove(groupId);
            }
        }

        List<String> groups = groupsByPeer.get(peerId);
        if (groups != null) {
            groups.remove(groupId);
            if (groups.isEmpty()) {
                groupsByPeer.remove(peerId);
            }
        }
    }

    /**
     * Scans the group's peers in insertion order and returns the first whose accessId matches.
     * accessId must be non-null because equals is called on it.
     */
    synchronized String findPeerByAccessId(String accessId, String groupId) {
        List<String> peers = peersByGroup.get(groupId);
        if (peers == null) {
            return null;
        }

        for (String peerId : peers) {
            PeerInfo peerInfo = peerInfos.get(new ConnectionKey(peerId, groupId));
            if (peerInfo == null) {
                continue;
            }

            if (accessId.equals(peerInfo.accessId)) {
                return peerId;
            }
        }

        return null;
    }

    synchronized void clearAll() {
        peerInfos.clear();
        groupsByPeer.clear();
        peersByGroup.clear();
        reservedAccessIds.clear();
    }

    synchronized List<String> getReservedAccessIds(String peerId) {
        List<String> accessIds = reservedAccessIds.get(peerId);
        return accessIds == null
                ? Collections.<String>emptyList()
                : new ArrayList<>(accessIds);
    }

    synchronized List<String> getPeersOf(String groupId) {
        List<String> peers = peersByGroup.get(groupId);
        return peers == null ? Collections.<String>emptyList() : new ArrayList<>(peers);
    }

    /**
     * Drops the PeerInfo for every member and unlinks the group from each member's group list.
     * Reserved access IDs are left unchanged.
     */
    synchronized void removeGroup(String groupId) {
        List<String> peers = peersByGroup.remove(groupId);
        if (peers == null) {
            return;
        }

        for (String peer : peers) {
            peerInfos.remove(new ConnectionKey(peer, groupId));

            List<String> groups = groupsByPeer.get(peer);
            if (groups != null) {
                groups.remove(groupId);
                if (groups.isEmpty()) {
                    groupsByPeer.remove(peer);
                }
            }
        }
    }
}
