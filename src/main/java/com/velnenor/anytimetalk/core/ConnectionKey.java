/*
 * Pairs a peer ID with a group ID for use as a hash key; equals compares both fields and hashCode
 * mixes them as 31·peer + group. Neither field may be null, since both are dereferenced.
 */
package com.velnenor.anytimetalk.core;

// Hashable key of a peer in a group.
class ConnectionKey {
    final String peerId;
    final String groupId;

    ConnectionKey(String peerId, String groupId) {
        this.peerId = peerId;
        this.groupId = groupId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConnectionKey)) return false;
        ConnectionKey key = (ConnectionKey) o;
        return peerId.equals(key.peerId) && groupId.equals(key.groupId);
    }

    @Override
    public int hashCode() {
        return 31 * peerId.hashCode() + groupId.hashCode();
    }
}
