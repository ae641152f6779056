/*
 * Tracks presence with two pieces of state: a status per access ID, and disconnect monitors keyed
 * by (peer, group). startMonitor arms a 15-second timer. If the timer is not cancelled first, the
 * monitor marks itself disconnected and calls DisconnectCallback. From then until cancelMonitor,
 * getEffectiveStatus reports OFFLINE for that pair instead of asking the SignalingClient. Both
 * maps are concurrent, and each monitor guards its own timer and flag with its own lock.
 */
package com.velnenor.anytimetalk.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A class that records and queries signaling presence.
 */
class PresenceTracker {
    private static final String LOG_TAG = "bh";

    /**
     * 15 × 1000 = 15000 ms between startMonitor and expiry.
     */
    private static final long DISCONNECT_MONITOR_MS = 15 * 1000L;

    private final SignalingClient statusSource;
    private final ScheduledExecutorService scheduler;
    private final DisconnectCallback callback;

    /**
     * Keyed by access ID alone, with no group, unlike the monitors.
     */
    private final ConcurrentHashMap<String, PeerStatus> statusByPeer
            = new ConcurrentHashMap<>();
    private ConcurrentHashMap<ConnectionKey, DisconnectMonitor> monitors
            = new ConcurrentHashMap<>();

    PresenceTracker(SignalingClient statusSource, ScheduledExecutorService scheduler,
                    DisconnectCallback callback) {
        this.statusSource = statusSource;
        this.scheduler = scheduler;
        this.callback = callback;
    }

    /**
     * ConcurrentHashMap iteration order is unspecified, so with several non-OFFLINE peers any one
     * of them may be returned; null means none.
     */
    String findOnlinePeer() {
        for (Map.Entry<String, PeerStatus> entry : statusByPeer.entrySet()) {
            if (entry.getValue() != PeerStatus.OFFLINE) {
                return entry.getKey();
            }
        }

        return null;
    }

    void retainPeers(List<String> peerIds) {
        // Entries whose key is not in peerIds are removed through the iterator. ConcurrentHashMap
        // iterators allow this and never throw ConcurrentModificationException.
        for (Iterator<String> peerIdIt = statusByPeer.keySet().iterator();
             peerIdIt.hasNext(); ) {
            if (!peerIds.contains(peerIdIt.next())) {
                peerIdIt.remove();
            }
        }
        for (Iterator<DisconnectMonitor> monitorIt = monitors.values().iterator();
             monitorIt.hasNext(); ) {
            DisconnectMonitor monitor = monitorIt.next();
            if (!peerIds.contains(monitor.getKey().groupId)) {
                monitor.cancelMonitor();
                monitorIt.remove();
            }
        }
    }

    PeerStatus getEffectiveStatus(String groupId, String peerId) {
        ConnectionKey key = new ConnectionKey(peerId, groupId);
        DisconnectMonitor monitor = monitors.get(key);
        // Only a monitor that has already expired overrides the signaling state; one still pending
        // does not.
        if (monitor != null && monitor.isDisconnected()) {
            Logger.d(LOG_TAG, "regard disconnected " + peerId
                    + " in " + groupId + " as OFFLINE");
            return PeerStatus.OFFLINE;
        }

        return statusSource.getOnlineState(groupId, peerId);
    }

    void startMonitor(String groupId, String accessId) {
        Logger.d(LOG_TAG, "startDisconnectedMonitor: " + accessId + " in " + groupId);
        ConnectionKey key = new ConnectionKey(accessId, groupId);
        DisconnectMonitor newMonitor = new DisconnectMonitor(key);
        // putIfAbsent keeps an existing monitor, and scheduleMonitor ignores a running or expired
        // one. Example: start at 0 s and again at 10 s, and it still fires at 15 s.
        DisconnectMonitor oldMonitor = monitors.putIfAbsent(key, newMonitor);
        DisconnectMonitor monitor = oldMonitor == null
            ? monitors.get(key) : oldMonitor;
        monitor.scheduleMonitor();
    }

    void cancelMonitor(String groupId, String accessId) {
        Logger.d(LOG_TAG, "cancelDisconnectedMonitor: " + accessId + " in " + groupId);
        ConnectionKey key = new ConnectionKey(accessId, groupId);
        // The monitor is removed before it is cancelled, so a later start builds a fresh monitor
        // with a new 15-second window.
        DisconnectMonitor monitor = monitors.remove(key);
        if (monitor != null) {
            monitor.cancelMonitor();
        }
    }

    PeerStatus setStatus(String accessId, PeerStatus status) {
        // Returns the previous value, or null for a new ID; unlike getStatus, it has no OFFLINE
        // fallback.
        return statusByPeer.put(accessId, status);
    }

    void destroy() {
        for (DisconnectMonitor monitor : monitors.values()) {
            monitor.cancelMonitor();
        }
        monitors.clear();
        statusByPeer.clear();
    }

    PeerStatus getStatus(String accessId) {
        PeerStatus peerStatus = statusByPeer.get(accessId);
        return peerStatus == null ? PeerStatus.OFFLINE : peerStatus;
    }

    PeerStatus initStatus(String peerId) {
        PeerStatus offline = PeerStatus.OFFLINE;
        // Only an absent ID is set to OFFLINE. The return value is the status in force after the
        // call.
        PeerStatus oldStatus = statusByPeer.putIfAbsent(peerId, offline);
        return oldStatus == null ? offline : oldStatus;
    }

    /**
     * Example: {me: ONLINE_TALK, a: ONLINE_SILENT, b: OFFLINE} with myAccessId "me" sets a to
     * OFFLINE and returns [a]. b was already OFFLINE and me is skipped. The setValue call writes
     * through to the map.
     */
    List<String> setAllOfflineExcept(String myAccessId) {
        List<String> switchedToOffline = new ArrayList<>();
        for (Map.Entry<String, PeerStatus> entry : statusByPeer.entrySet()) {
            String accessId = entry.getKey();
            if (!myAccessId.equals(accessId)) {
                PeerStatus peerStatus = entry.setValue(PeerStatus.OFFLINE);
                if (peerStatus != PeerStatus.OFFLINE) {
                    switchedToOffline.add(accessId);
                }
            }
        }

        return switchedToOffline;
    }

    interface DisconnectCallback {
        void onMonitorExpired(String groupId, String accessId);
    }

    /**
     * Moves from idle (no future, not disconnected) to scheduled when armed, then to disconnected
     * when it expires. cancelMonitor returns it to idle from either state.
     */
    private class DisconnectMonitor implements Runnable {
        private final ConnectionKey key;

        private ScheduledFuture<?> future;
        private boolean disconnected;

        DisconnectMonitor(ConnectionKey key) {
            this.key = key;
        }

        synchronized void scheduleMonitor() {
            if (disconnected) {
                Logger.d(LOG_TAG, "regarded as OFFLINE already");
                return;
            }
            if (future != null) {
                Logger.d(LOG_TAG, "monitor is running");
                return;
            }

            future = scheduler.schedule(this, DISCONNECT_MONITOR_MS, TimeUnit.MILLISECONDS);
        }

        synchronized void cancelMonitor() {
            if (future != null) {
                future.cancel(false);
                future = null;
            }
            // Cancelling also clears the flag, so getEffectiveStatus stops forcing OFFLINE for
            // this pair.
            disconnected = false;
        }

        ConnectionKey getKey() {
            return key;
        }

        synchronized boolean isDisconnected() {
            return disconnected;
        }

        @Override
        public void run() {
            synchronized (this) {
                // A null future means the monitor was cancelled after the scheduler had started
                // this task, so expiry is skipped. cancel(false) does not interrupt the task.
                if (future == null) {
                    return;
                }
                disconnected = true;
                future = null;
            }

            Logger.d(LOG_TAG, "monitor expired: regard disconnected " + key.peerId
                    + " in " + key.groupId + " as OFFLINE");
            // The callback runs outside the monitor lock, so it can call back into the tracker
            // without holding it.
            callback.onMonitorExpired(key.groupId, key.peerId);
        }
    }
}
