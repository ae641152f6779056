/*
 * Starts SDIC link connections to one bonded Bluetooth device and reports the outcome to
 * registered AccessoryConnectionListeners. connect runs only while the link is Disconnected.
 * tryConnect attaches a link state listener, checks bonding, cancels discovery and asks the link
 * to connect. When the link reports connected, a fresh connection is built by the factory and
 * handed to every listener through onNewConnection. Link failures and IOExceptions become
 * onFailure calls. stop detaches the link listener and forgets all connection listeners.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.velnenor.device.ConnectivityState;
import com.velnenor.device.SocketError;
import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryConnectionListener;
import com.velnenor.hdl.core.accessory.AccessoryConnectionProvider;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicConnectionStateListener;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.utils.HostAppLog;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class SdicAccessoryConnectionProvider<T> implements AccessoryConnectionProvider {

    private static final Class<SdicAccessoryConnectionProvider> LOG_TAG = SdicAccessoryConnectionProvider.class;

    private final BluetoothAdapter mBtAdapter;
    private final AccessoryAddress mAccessoryAddress;
    private final SdicAccessoryConnectionFactory mConnectionFactory;
    /**
     * A copy-on-write set stores a listener once even if it is added twice, and loops iterate a
     * snapshot, so listeners may unregister inside a callback.
     */
    private final CopyOnWriteArraySet<AccessoryConnectionListener<T>> mConnectionListeners = new CopyOnWriteArraySet<AccessoryConnectionListener<T>>();

    private final SdicConnectionStateListener mConnectionStateListener = new SdicConnectionStateListener() {
        @Override
        public void onConnected() {
            // One connection object is created per connected event, and the same object is given
            // to every listener.
            SdicAccessoryConnection<T> connection = mConnectionFactory.create();
            for (AccessoryConnectionListener<T> l : mConnectionListeners) {
                l.onNewConnection(connection);
            }
        }

        @Override
        public void onConnectionFailed(SocketError error) {
            for (AccessoryConnectionListener<T> l : mConnectionListeners) {
                l.onFailure(convertErrorType(error));
            }
        }

        @Override
        public void onDisconnected() {
            // NOTE: There are no callbacks now.
            // The mConnectionListeners are notified whether it is successfully connected or fail (in onConnected and onConnectionFailed).
        }
    };
    private final SdicLinkWrapper mSdicLink;

    public SdicAccessoryConnectionProvider(AccessoryAddress address,
                                           BluetoothAdapter btAdapter,
                                           SdicAccessoryConnectionFactory connectionFactory,
                                           SdicLinkWrapper link) {
        mSdicLink = link;
        mBtAdapter = btAdapter;
        mAccessoryAddress = address;
        mConnectionFactory = connectionFactory;
    }

    @Override
    public synchronized void connect() {
        try {
            // Any state other than Disconnected returns silently, so calls made while a connection
            // is in progress or established start no second attempt.
            if (mSdicLink.getSdicConnectionState() != ConnectivityState.Disconnected) {
                return;
            }
            tryConnect(mAccessoryAddress.toString());

        } catch (IOException e) {
            // An unbonded device, or any other IOException, is logged and reported to the
            // listeners as an unknown error.
            HostAppLog.w(LOG_TAG, "IOException: connect failed, %s.", e.getMessage());
            for (AccessoryConnectionListener<T> l : mConnectionListeners) {
                l.onFailure(AccessoryConnectionListener.ErrorType.UnknownError);
            }
        }
    }

    @Override
    public void registerConnectionListener(AccessoryConnectionListener l) {
        mConnectionListeners.add(l);
    }

    @Override
    public synchronized void stop() {
        // After stop, link state changes and failures are no longer forwarded, and listeners must
        // register again before the next connect.
        mSdicLink.unregisterSdicConnectionStateListener(mConnectionStateListener);
        mConnectionListeners.clear();
    }

    @Override
    public void unregisterConnectionListener(AccessoryConnectionListener l) {
        mConnectionListeners.remove(l);
    }

    /**
     * Maps link socket errors onto listener error types, e.g. SocketCreationError to
     * SocketCreationError; every unmatched value becomes UnknownError.
     */
    private AccessoryConnectionListener.ErrorType convertErrorType(SocketError error) {
        switch (error) {
            case SocketCreationError:
                return AccessoryConnectionListener.ErrorType.SocketCreationError;
            case SocketOpenError:
                return AccessoryConnectionListener.ErrorType.SocketOpenError;
            default:
                return AccessoryConnectionListener.ErrorType.UnknownError;
        }
    }

    private void tryConnect(String address) throws IOException {
        HostAppLog.d(LOG_TAG, "New connection attempt to %s", address);
        // The link listener is attached before the bond check, so it is in place by the time the
        // link reports a result.
        mSdicLink.registerSdicConnectionStateListener(mConnectionStateListener);

        BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
        // An unbonded device raises IOException, which connect turns into UnknownError for every
        // listener.
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            throw new IOException("Device not bonded, cannot connect.");
        }

        // Discovery is cancelled before connecting, because an ongoing Bluetooth scan slows
        // connection setup.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();

        mSdicLink.connect(device);
    }
}
