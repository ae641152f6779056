/*
 * Tracks the connection state of the A2DP and HEADSET profiles and fans out two kinds of events.
 * State changes are pushed to ProfileConnectionListeners through a change notifier, but only when
 * a profile's stored state really changes. Connect and disconnect requests are forwarded unchanged
 * to ProfileRequestListeners. Requests never touch the state map; only setState changes it.
 */
package com.velnenor.profile;

import com.velnenor.hdl.core.utils.ChangeNotifier;
import com.velnenor.hdl.core.utils.StickyChangeNotifier;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProfileConnectionManager {

    public interface ProfileRequestListener {
        void onConnectProfileRequest(final ProfileType pProfileType);

        void onDisconnectProfileRequest(final ProfileType pProfileType);
    }

    private ChangeNotifier<Map.Entry<ProfileType, ConnectionState>> changeNotifier = new StickyChangeNotifier<>();
    private Map<ProfileType, ConnectionState> stateMap = new HashMap<>();
    /**
     * A copy-on-write list, so the notify loops iterate over a snapshot and a listener may add or
     * remove request listeners during a callback.
     */
    private List<ProfileRequestListener> requestListeners = new CopyOnWriteArrayList<>();

    public enum ProfileType {
        A2DP, HEADSET
    }

    public enum ConnectionState {
        DISCONNECTING, DISCONNECTED, CONNECTING, CONNECTED
    }

    /**
     * A profile never passed to setState reads as DISCONNECTED.
     */
    public ConnectionState getState(final ProfileType pProfileType) {
        ConnectionState connectionState = stateMap.get(pProfileType);
        if (connectionState == null)
            connectionState = ConnectionState.DISCONNECTED;
        return connectionState;
    }

    public void addListener(final ProfileConnectionListener listener) {
        changeNotifier.addListener(listener);
    }

    public void setState(final ProfileType pProfileType, final ConnectionState pConnectionState) {
        // The check compares against the raw map value, so a first setState(A2DP, DISCONNECTED)
        // still stores and notifies because the stored value is null, while repeating the same
        // call does neither.
        if (stateMap.get(pProfileType) != pConnectionState) {
            stateMap.put(pProfileType, pConnectionState);
            changeNotifier.notifyChange(new AbstractMap.SimpleEntry<>(pProfileType, pConnectionState));
        }
    }

    public void addRequestListener(final ProfileRequestListener listener) {
        requestListeners.add(listener);
    }

    public void removeListener(final ProfileConnectionListener listener) {
        changeNotifier.removeListener(listener);
    }

    public void notifyConnectRequest(final ProfileType pProfileType) {
        for (ProfileRequestListener requestListener : requestListeners) {
            requestListener.onConnectProfileRequest(pProfileType);
        }
    }

    public void removeRequestListener(final ProfileRequestListener listener) {
        requestListeners.remove(listener);
    }

    public void notifyDisconnectRequest(final ProfileType pProfileType) {
        for (ProfileRequestListener requestListener : requestListeners) {
            requestListener.onDisconnectProfileRequest(pProfileType);
        }
    }
}
