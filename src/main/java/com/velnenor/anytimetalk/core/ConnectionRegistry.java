/*
 * Groups sessions in lists under a string key, with the map itself as the lock. Lookups prune
 * closed sessions from the stored list as they scan, and they return either a copy or a single
 * session, never the live list. The role searches split sessions by isInitiator().
 */
package com.velnenor.anytimetalk.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class ConnectionRegistry<T extends PeerConnectionSession> extends HashMap<String, List<T>> {

    /**
     * Only reached from the synchronized add, so the check-then-put needs no lock of its own.
     */
    private List<T> getOrCreateList(String key) {
        List<T> list = get(key);
        if (list == null) {
            list = new ArrayList<>();
            put(key, list);
        }
        return list;
    }

    /**
     * Sessions are copied and the map cleared while locked, then closed with the lock released, so
     * close() runs outside the registry's monitor.
     */
    void closeAll() {
        synchronized (this) {
            if (isEmpty()) {
                return;
            }
        }
        ArrayList<T> closeList = new ArrayList<>();
        synchronized (this) {
            for (List<T> connections : values()) {
                closeList.addAll(connections);
            }
            clear();
        }
        for (T pc : closeList) {
            pc.close();
        }
    }

    synchronized List<T> getAll() {
        if (isEmpty()) {
            return Collections.emptyList();
        }
        ArrayList<T> list = new ArrayList<>();
        for (List<T> connections :
                values()) {
            list.addAll(connections);
        }
        return list;
    }

    /**
     * Returns false when an equal session is already listed under the key.
     */
    synchronized boolean add(String key, T peerConnection) {
        List<T> list = getOrCreateList(key);
        if (list.contains(peerConnection)) {
            return false;
        }
        return list.add(peerConnection);
    }

    /**
     * Returns null for an unknown key and an empty list for a known key with no sessions.
     * Otherwise it prunes closed entries and copies the rest, filtering by label unless the label
     * is null.
     */
    synchronized List<T> getConnections(String key, String label) {
        List<T> connections = get(key);
        if (connections == null) {
            return null;
        }
        if (connections.isEmpty()) {
            return Collections.emptyList();
        }
        for (Iterator<T> iterator = connections.iterator(); iterator.hasNext(); ) {
            T connection = iterator.next();
            if (connection.isClosed()) {
                iterator.remove();
            }
        }
        List<T> list;
        if (label != null) {  // list specific, else return all
            list = new ArrayList<>();
            for (T connection : connections) {
                if (label.equals(connection.getLabel())) {
                    list.add(connection);
                }
            }
        } else {
            list = new ArrayList<>(connections);
        }
        return list;
    }

    /**
     * Returns the first open initiator matching the label, or with any label when it is null; only
     * closed entries before that match are pruned. For example, [closed, A, B] with a null label
     * removes the closed one and returns A.
     */
    synchronized T findFirstWithRole(String key, String label) {
        List<T> connections = get(key);
        if (connections == null) {
            return  null;
        }
        for (Iterator<T> iterator = connections.iterator(); iterator.hasNext(); ) {
            PeerConnectionSession connection = iterator.next();
            if (connection.isClosed()) {
                iterator.remove();
            } else if (connection.isInitiator() && (label == null || label.equals(connection.getLabel()))) {
                return (T)connection;
            }
        }
        return null;

    }


    /**
     * Same scan as findFirstWithRole, but for non-initiator sessions.
     */
    synchronized T findFirstWithoutRole(String key, String label) {
        List<T> connections = get(key);
        if (connections == null) {
            return  null;
        }
        for (Iterator<T> iterator = connections.iterator(); iterator.hasNext(); ) {
            PeerConnectionSession connection = iterator.next();
            if (connection.isClosed()) {
                iterator.remove();
            } else if (!connection.isInitiator() && (label == null || label.equals(connection.getLabel()))) {
                return (T)connection;
            }
        }
        return null;
    }

    /**
     * Finds the list by getPeerId(), so a session is removed only if it was added under its own
     * peer id; an emptied list stays mapped.
     */
    synchronized void remove(T peerConnection) {
        List<T> list = get(peerConnection.getPeerId());
        if (list == null) {
            return;
        }
        list.remove(peerConnection);
    }

    synchronized List<T> getConnectionsByKey(String key) {
        return getConnections(key, null);
    }
}
