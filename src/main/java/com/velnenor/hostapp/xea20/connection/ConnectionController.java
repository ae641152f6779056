package com.velnenor.hostapp.xea20.connection;

import android.content.Context;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.SdicAccessory;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.GetNfmiConnectionStateRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.SdicCommand;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.ChangeListener;
import com.velnenor.hdl.core.utils.ChangeNotifier;
import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the connection state, one resolve state per ResolveType, and the last known NFMI link
 * state, and fans changes out to listeners.
 */
public class ConnectionController {

    public interface ConnectionModeChangeListener {
        void onConnectionModeChange(boolean isInMultipointConnectionMode);
    }

    public static final String FEATURE_NAME = "hostapp_feature_connection";

    private static final Class<ConnectionController> LOG_TAG = ConnectionController.class;

    private final Context mContext;
    /**
     * Copy-on-write sets let listeners unregister themselves during a notification without
     * breaking the loop.
     */
    private final Set<ConnectionStateChangeListener> mConnectionStateChangeListeners;
    private final ChangeNotifier<Boolean> mNfmiConnectionChangeNotifier = new ChangeNotifier<>();
    private final Set<ResolveStateListener> mResolveStateListeners;

    private BluetoothEnableProvider mBluetoothProvider;
    private ConnectionProvider mConnectionProvider;
    private ConnectionResolver mConnectionResolver;
    /**
     * Only six types are seeded with NONE; ACCESSORY_DISCONNECTED and ACL_CONNECTED start absent,
     * so get returns null and both isResolving and isResolveFailed report false until they are
     * first requested.
     */
    private HashMap<ResolveType, ResolveState> mResolveStateMap;

    private ConnectionState mCurrentConnectionState = ConnectionState.DISCONNECTED;
    private boolean mIsIncompleteConnectionFixed;
    private boolean mIsReconnectingMessageEnabled;

    /** Indicate whether the accessory is connected to primary device, only if using nfmi adapter. */
    private Boolean mIsNfmiConnected;

    public ConnectionController(Context context, ConnectionProvider provider) {
        mContext = context;
        mConnectionProvider = provider;
        mConnectionStateChangeListeners = new CopyOnWriteArraySet<>();
        mResolveStateListeners = new CopyOnWriteArraySet<>();

        mResolveStateMap = new HashMap<>();
        mResolveStateMap.put(ResolveType.ASSISTANT_DISABLED, ResolveState.NONE);
        mResolveStateMap.put(ResolveType.INCOMPLETE_CONNECTION, ResolveState.NONE);
        mResolveStateMap.put(ResolveType.DISCONNECTED, ResolveState.NONE);
        mResolveStateMap.put(ResolveType.TUTORIAL_CONNECTION, ResolveState.NONE);
        mResolveStateMap.put(ResolveType.NFC_TOUCH_CONNECT, ResolveState.NONE);
        mResolveStateMap.put(ResolveType.NFC_TOUCH_DISCONNECT, ResolveState.NONE);

        // Left null on purpose; see updateNfmiConnected(boolean).
        mIsNfmiConnected = null;
    }

    private void notifyConnectionStateChange(
            ConnectionState from,
            ConnectionState to) {
        for (ConnectionStateChangeListener listener : mConnectionStateChangeListeners) {
            listener.onConnectionStateChange(from, to);
        }
    }

    private void notifyResolveFailed(ResolveType resolveType) {
        for (ResolveStateListener listener : mResolveStateListeners) {
            listener.onNotResolved(resolveType);
        }
    }

    private void notifyResolved(ResolveType resolveType) {
        for (ResolveStateListener listener : mResolveStateListeners) {
            listener.onResolved(resolveType);
        }
    }

    private void notifyResolving(ResolveType resolveType) {
        for (ResolveStateListener listener : mResolveStateListeners) {
            listener.onResolving(resolveType);
        }
    }

    public void setReconnectingMessageEnabled(boolean enabled) {
        mIsReconnectingMessageEnabled = enabled;
    }

    /**
     * Clears the resolve failed flag for the given connection resolve error type.
     * @param resolveType resolve error type which should be cleared
     */
    public void clearResolveFailed(ResolveType resolveType) {
        // Resets to NONE even if the type is still RESOLVING, and sends no listener callback.
        mResolveStateMap.put(resolveType, ResolveState.NONE);
    }

    public ConnectionState getConnectionState() {
        return mCurrentConnectionState;
    }

    /**
     * @return whether or not any of the resolving values are true
     */
    public boolean isAnyResolving() {
        // Walks every stored type, including ones added later by notifyRequestResolve.
        for (ResolveState resolveState : mResolveStateMap.values()) {
            if (resolveState == ResolveState.RESOLVING) {
                return true;
            }
        }
        return false;
    }

    public boolean isIncompleteConnectionFixed() {
        return mIsIncompleteConnectionFixed;
    }

    /**
     * @return true if the accessory is connected to primary device only when using nfmi adapter.
     */
    public boolean isNfmiConnected() {
        // Reports false until the first update arrives.
        return mIsNfmiConnected == null ? false : mIsNfmiConnected;
    }

    /**
     * @return true if the incomplete connection should be handled
     */
    public boolean isPrimaryConnectionEnabled() {
        return mConnectionProvider.isPrimaryConnectionEnabled();
    }

    public boolean isReconnectingMessageEnabled() {
        return mIsReconnectingMessageEnabled;
    }

    /**
     * @param resolveType
     *            the resolve error type which needs to be resolved
     * @return true if resolving the connection state has failed
     */
    public boolean isResolveFailed(ResolveType resolveType) {
        return mResolveStateMap.get(resolveType) == ResolveState.RESOLVE_FAILED;
    }

    /**
     * @param resolveType
     *            the resolve error type which needs to be resolved
     * @return true if resolving the connection state is currently in progress
     */
    public boolean isResolving(ResolveType resolveType) {
        return mResolveStateMap.get(resolveType) == ResolveState.RESOLVING;
    }

    /**
     * Notifies the Core package so that Bluetooth enable dialog is shown.
     */
    public void notifyRequestBluetoothEnable() {
        if (mBluetoothProvider != null) {
            // The reconnecting message is switched on only when a prompt can actually be shown.
            setReconnectingMessageEnabled(true);
            mBluetoothProvider.requestBluetoothEnable();
        } else {
            HostAppLog.d(LOG_TAG, "Bluetooth provider is not set");
        }
    }

    /**
     * Notifies the app feature that it is time to refresh the Bluetooth connection.
     *
     * @param resolveType
     *            the resolve error type which needs to be resolved
     */
    public void notifyRequestResolve(ResolveType resolveType) {
        notifyRequestResolve(resolveType, null, null);
    }

    /**
     * Notifies the app feature that it is time to refresh the Bluetooth connection.
     *
     * @param resolveType
     *            the resolve error type which needs to be resolved
     * @param macAddressFirst
     *            the first device mac address.
     * @param macAddressSecond
     *            the second device mac address.
     */
    public void notifyRequestResolve(ResolveType resolveType, String macAddressFirst, String macAddressSecond) {
        // State goes to RESOLVING and listeners hear onResolving before the resolver runs, so a
        // resolver that reports its result synchronously still ends in the final state.
        mResolveStateMap.put(resolveType, ResolveState.RESOLVING);
        notifyResolving(resolveType);
        // With no resolver the request fails right away: listeners get onResolving and then
        // onNotResolved, and the type ends as RESOLVE_FAILED.
        if (mConnectionResolver != null) {
            mConnectionResolver.resolveConnection(resolveType, macAddressFirst, macAddressSecond);
        } else {
            HostAppLog.d(LOG_TAG, "Connection resolver is not set");
            setResolveResult(resolveType, false);
        }
    }

    public void registerConnectionChangedListener(ConnectionStateChangeListener listener) {
        mConnectionStateChangeListeners.add(listener);
    }

    public void registerConnectionModeChangeListener(ConnectionModeChangeListener listener) {
        // Delegated so the listener follows the stored primary-connection preference rather than
        // this controller's state.
        mConnectionProvider.registerConnectionModeChangeListener(listener);
    }

    /**
     * Register a listener which is notified if the accessory connection state with primary device.
     *
     * @param listener Change listener for NFMI connection.
     */
    public void registerNfmiConnectionNotifer(NfmiConnectionChangeListener listener) {
        mNfmiConnectionChangeNotifier.addListener(listener);
    }

    public void registerResolveStateListener(ResolveStateListener listener) {
        mResolveStateListeners.add(listener);
    }

    /**
     * Removes the currently set provider for the enabling of Bluetooth.
     */
    public void removeBluetoothProvider() {
        mBluetoothProvider = null;
    }

    /**
     * Removes the currently set resolver of the connection status.
     */
    public void removeConnectionResolver() {
        mConnectionResolver = null;
    }

    /**
     * Sets the provider responsible for the enabling of Bluetooth.
     */
    public void setBluetoothProvider(BluetoothEnableProvider provider) {
        mBluetoothProvider = provider;
    }

    /**
     * Sets the resolver responsible for the connection status.
     */
    public void setConnectionResolver(ConnectionResolver resolver) {
        mConnectionResolver = resolver;
    }

    /**
     * Sets the states for connection and resolvement. Notifies registered listeners
     *
     * @param connectionState
     *            the state of the connection
     */
    public void setConnectionState(ConnectionState connectionState) {
        // Repeating the current state is a no-op, so listeners only see real transitions.
        if (mCurrentConnectionState != connectionState) {
            // Reaching CONNECTED clears every failure except NFC_TOUCH_DISCONNECT; only reaching
            // DISCONNECTED clears that one. INCOMPLETE_CONNECTION clears nothing.
            if (connectionState == ConnectionState.CONNECTED) {
                clearResolveFailed(ResolveType.ASSISTANT_DISABLED);
                clearResolveFailed(ResolveType.INCOMPLETE_CONNECTION);
                clearResolveFailed(ResolveType.DISCONNECTED);
                clearResolveFailed(ResolveType.TUTORIAL_CONNECTION);
                clearResolveFailed(ResolveType.NFC_TOUCH_CONNECT);
            } else if (connectionState ==  ConnectionState.DISCONNECTED) {
                clearResolveFailed(ResolveType.NFC_TOUCH_DISCONNECT);
            }
            // The field is updated before notifying, so listeners calling getConnectionState see
            // the new value.
            ConnectionState fromState = mCurrentConnectionState;
            mCurrentConnectionState = connectionState;
            notifyConnectionStateChange(fromState, mCurrentConnectionState);
        }
    }

    public void setIncompleteConnectionFixed(boolean isIncompleteConnectionFixed) {
        mIsIncompleteConnectionFixed = isIncompleteConnectionFixed;
    }

    /**
     * @param enabled
     *            the incomplete connection should be handled if true
     */
    public void setPrimaryConnectionEnabled(boolean enabled) {
        mConnectionProvider.setPrimaryConnectionEnabled(enabled);
    }

    /**
     * Sets the result for the resolving of the connection.
     *
     * @param resolveType
     *            the resolved error type which was resolved
     * @param success
     *            if resolving the error was successful or not
     */
    public void setResolveResult(ResolveType resolveType, boolean success) {
        // Success returns the type to NONE rather than a separate success state, so isResolving
        // and isResolveFailed both read false afterwards.
        if (success) {
            mResolveStateMap.put(resolveType, ResolveState.NONE);
            notifyResolved(resolveType);
        } else {
            mResolveStateMap.put(resolveType, ResolveState.RESOLVE_FAILED);
            notifyResolveFailed(resolveType);
        }
    }

    public void unregisterConnectionChangedListener(ConnectionStateChangeListener listener) {
        mConnectionStateChangeListeners.remove(listener);
    }

    public void unregisterConnectionModeChangeListener(ConnectionModeChangeListener listener) {
        mConnectionProvider.unregisterConnectionModeChangeListener(listener);
    }

    public void unregisterNfmiConnectionNotifer(NfmiConnectionChangeListener listener) {
        mNfmiConnectionChangeNotifier.removeListener(listener);
    }

    public void unregisterResolveStateListener(ResolveStateListener listener) {
        mResolveStateListeners.remove(listener);
    }

    /**
     * Request to current accessory that NFMI adapter whether connected to primary device or not.
     * Then, update NFMI connection state if it is different from current state.
     */
    public void updateNfmiConnected() {
        // Runs the request synchronously and blocks until a response arrives; only accessories of
        // type SdicAccessory are queried. Assumes the accessory feature is registered.
        AccessoryController controller = (AccessoryController) Feature.get("hdl_feature_accessory", mContext);
        Accessory accessory = controller.getLastAccessory();

        if (accessory instanceof SdicAccessory) {
            SdicCommand command = new GetNfmiConnectionStateRequest();
            accessory.post(command);
            Object syncResponse = command.getSyncResponse();
            if (syncResponse != null) {
                // A non-null response is taken to be a Boolean; any other type would throw
                // ClassCastException.
                updateNfmiConnected(((Boolean) syncResponse).booleanValue());
            } else {
                HostAppLog.w(LOG_TAG, "updateNfmiConnected: syncResponse is null.");
            }
        } else {
            HostAppLog.d(LOG_TAG, "updateNfmiConnected: current accessory does not use sdic lib.");
        }
    }

    /**
     * Update NFMI connection state if it is different from current state.
     *
     * @param isConnected connection state with primary device, only if using nfmi adapter.
     */
    public void updateNfmiConnected(boolean isConnected) {
        // Notifies on the first value and on each change; an unchanged repeat is dropped.
        if (mIsNfmiConnected == null || mIsNfmiConnected.booleanValue() != isConnected) {
            HostAppLog.d(LOG_TAG, "updateNfmiConnected: current=" + mIsNfmiConnected + ", new=" + isConnected);
            // The field is set before notifying so listeners that call isNfmiConnected see the new
            // value.
            mIsNfmiConnected = Boolean.valueOf(isConnected);
            mNfmiConnectionChangeNotifier.notifyChange(mIsNfmiConnected);
        } else {
            HostAppLog.d(LOG_TAG, "updateNfmiConnected: notification is skipped.");
        }
    }

    /**
     * Change listener for NFMI connection.
     */
    public interface NfmiConnectionChangeListener extends ChangeListener<Boolean> {
    }

    public interface ConnectionStateChangeListener {
        void onConnectionStateChange(ConnectionState from, ConnectionState to);
    }

    /**
     * Listener which will be notified of the status of resolving the connection.
     */
    public interface ResolveStateListener {

        /**
         * Notifies that resolving failed.
         *
         * @param resolveType
         *            the error type which failed to be resolved
         */
        void onNotResolved(ResolveType resolveType);

        /**
         * Notifies that resolving was successful.
         *
         * @param resolveType
         *            the error type which was successfully resolved
         */
        void onResolved(ResolveType resolveType);

        /**
         * Notifies that resolving is currently taking place.
         *
         * @param resolveType
         *            the error type which is currently being resolved
         */
        void onResolving(ResolveType resolveType);
    }

    public enum ConnectionState {
        DISCONNECTED, INCOMPLETE_CONNECTION, CONNECTED
    }

    /**
     * The error types to be resolved. Representing the status of the current connection.
     */
    public enum ResolveType {
        /**
         * ACCESSORY_DISCONNECTED and ACL_CONNECTED are not seeded in the constructor map; see the
         * map field.
         */
        ASSISTANT_DISABLED, INCOMPLETE_CONNECTION, DISCONNECTED, ACCESSORY_DISCONNECTED, ACL_CONNECTED, TUTORIAL_CONNECTION, NFC_TOUCH_CONNECT, NFC_TOUCH_DISCONNECT
    }

    public enum ResolveState {
        NONE, RESOLVING, RESOLVE_FAILED
    }
}
