/*
 * Wraps an SDIC link connection behind the generic Accessory interface and rebroadcasts what it
 * hears to its own listeners. connect registers this object with the provider and starts a
 * connection attempt. The provider answers with onNewConnection or onFailure. The accessory then
 * swaps in the new connection and subscribes to its state and message callbacks. Those callbacks
 * come back through the listener methods and are forwarded to the connection-state and message
 * notifiers that outside code fills through the register methods. Posting, isConnected and close
 * always act on whichever connection is current.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryConnection;
import com.velnenor.hdl.core.accessory.AccessoryConnectionListener;
import com.velnenor.hdl.core.accessory.AccessoryConnectionProvider;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateNotifier;
import com.velnenor.hdl.core.accessory.AccessoryMessageListener;
import com.velnenor.hdl.core.accessory.AccessoryMessageNotifier;
import com.velnenor.hdl.core.accessory.SendStatusListener;
import com.velnenor.hdl.core.accessory.dummy.DummyConnection;
import com.velnenor.hdl.core.utils.HostAppLog;

public class SdicAccessory<T> implements Accessory<T>, AccessoryConnectionListener<T>, AccessoryConnectionStateListener, AccessoryMessageListener<T> {

    private static final Class<SdicAccessory> LOG_TAG = SdicAccessory.class;

    /**
     * Listeners added by outside code for connect, disconnect and failure; fed both by the current
     * connection and by provider failures.
     */
    private final AccessoryConnectionStateNotifier mConnectionStateNotifier = new AccessoryConnectionStateNotifier();
    /**
     * Listeners added by outside code for incoming messages, fed only by the current connection's
     * onMessageReceived.
     */
    private final AccessoryMessageNotifier<T> mMessageNotifier = new AccessoryMessageNotifier<T>();
    private final String mName;
    private final SdicAccessoryControllerConfiguration mConfiguration;
    private final AccessoryAddress mAddress;
    /**
     * Not final: replaced on every onNewConnection, so every delegating method acts on the latest
     * connection.
     */
    private AccessoryConnection<T> mConnection;
    private final AccessoryConnectionProvider<T> mConnectionProvider;

    public SdicAccessory(String name,
                         SdicAccessoryControllerConfiguration config,
                         AccessoryAddress address,
                         AccessoryConnectionProvider provider) {
        mName = name;
        mConfiguration = config;
        mAddress = address;
        // A DummyConnection placeholder means mConnection is never null, so post, isConnected and
        // close have a target before the provider supplies a real connection.
        mConnection = new DummyConnection<T>();
        mConnectionProvider = provider;
    }

    @Override
    public void close() {
        // The current connection is closed first, then the provider listener is removed and the
        // provider stopped, so no later onNewConnection can swap in a fresh connection after
        // close.
        mConnection.close();
        mConnectionProvider.unregisterConnectionListener(this);
        mConnectionProvider.stop();
    }

    @Override
    public void connect() {
        // When the configuration disables connections, nothing is registered with the provider, so
        // none of the provider callbacks reach this object.
        if (mConfiguration.isConnectionEnabled()) {
            HostAppLog.d(LOG_TAG, "connect");
            // The listener is registered before the provider connects, so onNewConnection or
            // onFailure from this attempt reach this object.
            mConnectionProvider.registerConnectionListener(this);
            mConnectionProvider.connect();
        } else {
            HostAppLog.d(LOG_TAG, "Connection disabled");
        }
    }

    @Override
    public AccessoryAddress getAddress() {
        return mAddress;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean isConnected() {
        return mConnection.isConnected();
    }

    @Override
    public void onAccessoryConnected() {
        HostAppLog.d(LOG_TAG, "onAccessoryConnected: received from Connection.");
        mConnectionStateNotifier.notifyConnectionState(true);
    }

    @Override
    public void onAccessoryConnectionFailed(ConnectionFailedType type) {
        HostAppLog.w(LOG_TAG, "onAccessoryConnectionFailed: type=" + type);
        mConnectionStateNotifier.notifyConnectionFailed(type);
    }

    @Override
    public void onAccessoryDisconnected() {
        HostAppLog.d(LOG_TAG, "onAccessoryDisconnected: received from Connection.");
        mConnectionStateNotifier.notifyConnectionState(false);
    }

    @Override
    public void onFailure(ErrorType errorType) {
        HostAppLog.d(LOG_TAG, "onFailure: received from ConnectionProvider. errorType:" + errorType);
        // Provider failures arrive as ErrorType and are mapped by convertErrorType to the
        // ConnectionFailedType that state listeners expect.
        mConnectionStateNotifier.notifyConnectionFailed(convertErrorType(errorType));
    }

    @Override
    public void onMessageReceived(T message) {
        HostAppLog.d(LOG_TAG, "onMessageReceived: received from Connection.");
        mMessageNotifier.notifyMessage(message);
    }

    @Override
    public void onNewConnection(AccessoryConnection<T> connection) {
        HostAppLog.d(LOG_TAG, "onNewConnection: received from ConnectionProvider.");
        // Detaches from the previous connection (initially the dummy) so its state callbacks no
        // longer reach this object.
        mConnection.unregisterConnectionStateListener(SdicAccessory.this);
        mConnection = connection;
        // The new connection's current state is announced at once, e.g. a connection handed over
        // already connected yields notifyConnectionState(true) to outside listeners.
        mConnectionStateNotifier.notifyConnectionState(connection.isConnected());
        mConnection.registerConnectionStateListener(SdicAccessory.this);
        mConnection.registerMessageListener(SdicAccessory.this);
    }

    @Override
    public void post(T message) {
        mConnection.post(message);
    }

    @Override
    public void post(T message, SendStatusListener resultListener) {
        mConnection.post(message, resultListener);
    }

    @Override
    public void registerConnectionStateListener(AccessoryConnectionStateListener l) {
        mConnectionStateNotifier.add(l);
    }

    @Override
    public void registerMessageListener(AccessoryMessageListener<T> l) {
        mMessageNotifier.add(l);
    }

    @Override
    public boolean sameAddress(String address) {
        return mAddress.sameAddress(address);
    }

    @Override
    public void unregisterConnectionStateListener(AccessoryConnectionStateListener l) {
        mConnectionStateNotifier.remove(l);
    }

    @Override
    public void unregisterMessageListener(AccessoryMessageListener<T> l) {
        mMessageNotifier.remove(l);
    }

    /**
     * Maps each provider error to its matching failure type, e.g. SocketOpenError to
     * SOCKET_OPEN_ERROR; UnknownError and any other value map to UNKNOWN.
     */
    private ConnectionFailedType convertErrorType(ErrorType errorType) {
        switch (errorType) {
            case SocketCreationError:
                return ConnectionFailedType.SOCKET_CREATION_ERROR;
            case SocketOpenError:
                return ConnectionFailedType.SOCKET_OPEN_ERROR;
            case UnknownError:
                return ConnectionFailedType.UNKNOWN;
            default:
                return ConnectionFailedType.UNKNOWN;
        }
    }
}
