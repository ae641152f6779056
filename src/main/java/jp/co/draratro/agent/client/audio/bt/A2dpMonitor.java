/*
 * Tracks the current A2DP connection and notifies registered listeners of each change. Two sources
 * feed it. The profile service listener reads the first connected device from the proxy on connect
 * and resets to the shared disconnected state on disconnect. A broadcast receiver handles A2DP
 * connection-state changes. Both apply their updates on one dedicated handler thread, so writes to
 * the current state and listener notifications happen in order there. The constructor starts that
 * thread and registers both sources, and close() must be called to unregister, stop the thread and
 * release the profile proxy.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.Closeable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A2DPの接続状態を監視して通知する。
 */
public final class A2dpMonitor implements Closeable {
    private static final Logger LOGGER = LoggerFactory.getLogger(A2dpMonitor.class.getSimpleName());
    private final ServiceConnectionListener serviceListener = new ServiceConnectionListener();
    private final HandlerThread handlerThread = new HandlerThread(getClass().getSimpleName());
    private final BroadcastReceiver receiver = new ConnectionStateReceiver();
    /**
     * Copied before each notification, so listeners may add or remove themselves during a
     * callback.
     */
    private final ListenerList<BtA2dpMonitorListener> listeners = new ListenerList<>();
    /**
     * Null when the device has no Bluetooth adapter; then no proxy is requested and only
     * broadcasts can change the state.
     */
    private final AdapterProxy adapter;
    private final Handler handler;
    /**
     * Replaced, never mutated; written only on the handler thread, both by posted runnables and by
     * the receiver registered with that handler.
     */
    private A2dpDeviceState currentState;

    private Context mContext;

    /**
     * Constructor.
     *
     * @param context Owner context
     */
    public A2dpMonitor(Context context) {
        LOGGER.debug("ctor() enter");
        currentState = DISCONNECTED_STATE;
        mContext = context;

        // The thread must be started before its looper is fetched; the Handler built on it is the
        // single thread on which state updates run.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        adapter = AdapterProxy.createDefault();
        boolean isSucceeded = adapter != null
                && adapter.getProfileProxy(context, serviceListener, BluetoothProfile.A2DP);
        // The result is only logged; failure leaves the initial disconnected state in place.
        LOGGER.debug(isSucceeded ? "ctor() getProfileProxy succeeded" : "ctor() getProfileProxy failed");

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        // Passing the handler makes onReceive run on the handler thread, and the permission limits
        // delivery to broadcasters holding BLUETOOTH.
        mContext.registerReceiver(receiver, filter, android.Manifest.permission.BLUETOOTH, handler);
        LOGGER.debug("ctor() leave");
    }

    /**
     * Notifies connection state changes.
     *
     * @param a2dpState Current A2DP state
     */
    private void notifyStatesChanged(A2dpDeviceState a2dpState) {
        LOGGER.debug("notifyStatesChanged() {} {} {} enter", a2dpState.getProxy(), a2dpState.getAddress(),
                a2dpState.getState());
        // Iterates a copy so listener changes during callbacks do not disturb the loop; listeners
        // run on the calling thread, which is the handler thread for every caller in this class.
        for (BtA2dpMonitorListener listener : listeners.snapshot()) {
            listener.onStateChanged(a2dpState);
        }
        LOGGER.debug("notifyStatesChanged() leave");
    }

    /**
     * Gets current connection state.
     *
     * @return connection state
     */
    public A2dpDeviceState getState() {
        return currentState;
    }

    /**
     * Adds connection state listener.
     *
     * @param listener A2DP state listener
     */
    public void addStatesListener(BtA2dpMonitorListener listener) {
        LOGGER.debug("addStatesListener() enter");
        com.google.common.base.Preconditions.checkArgument(listener != null);
        listeners.addListener(listener);
        LOGGER.debug("addStatesListener() leave");
    }

    /**
     * Removes connection state listener.
     *
     * @param listener A2DP state listener
     */
    public void removeStatesListener(BtA2dpMonitorListener listener) {
        LOGGER.debug("removeStatesListener() enter");
        com.google.common.base.Preconditions.checkArgument(listener != null);
        listeners.remove(listener);
        LOGGER.debug("removeStatesListener() leave");
    }

    @Override
    public void close() {
        LOGGER.debug("close() enter");
        // Order matters: listeners are cleared first so no late update is delivered, then the
        // receiver is unregistered and the thread quits after finishing already-posted work; join
        // waits for it so currentState is stable before its proxy is read.
        listeners.clear();
        mContext.unregisterReceiver(receiver);
        handlerThread.quitSafely();
        try {
            handlerThread.join();
        } catch (InterruptedException unexpected) {
            // An interrupt ends the wait early; close still goes on to release the profile proxy.
            LOGGER.debug("close() interrupted");
        }

        if (adapter != null) {
            AudioEventBus a2dp = currentState.getProxy();
            // Passes the underlying BluetoothA2dp from the last known proxy, or null when none was
            // ever obtained.
            adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp == null ? null : a2dp.getBluetoothA2dp());
        }
        LOGGER.debug("close() leave");
    }

    /**
     * Shared state with no proxy, device or address; used initially and whenever the profile
     * service disconnects.
     */
    private static final A2dpDeviceState DISCONNECTED_STATE = new A2dpDeviceState(null, null, null,
            BtConnectionState.DISCONNECTED);

    private final class ServiceConnectionListener implements BluetoothProfile.ServiceListener {

        /**
         * コンストラクタ。
         */
        public ServiceConnectionListener() {
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP) {
                // The state is chosen here but assigned on the handler thread, keeping all writes
                // to currentState on that one thread.
                final A2dpDeviceState state = DISCONNECTED_STATE;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        currentState = state;
                        notifyStatesChanged(currentState);
                    }
                });
            }
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile a2dp) {
            if (profile == BluetoothProfile.A2DP) {
                final A2dpDeviceState newState;
                AudioEventBus proxy = AudioEventBus.wrap(BluetoothA2dp.class.cast(a2dp));

                BtConnectionState connectionState = BtConnectionState.DISCONNECTED;
                BluetoothDeviceWrapper wrapper = null;
                AudioDevice device = null;

                List<BluetoothDeviceWrapper> connectedDevices;
                // A null wrap result gives an empty device list, so the new state is DISCONNECTED
                // with a null proxy.
                if (proxy == null) {
                    connectedDevices = new ArrayList<>();
                } else {
                    connectedDevices = proxy.getConnectedDevices();
                }
                // Only the first connected device is considered; an address that fails to parse
                // drops the wrapper and leaves DISCONNECTED with a null address, while the proxy
                // is still kept for close().
                if (connectedDevices.size() > 0) {
                    wrapper = connectedDevices.get(0);
                    try {
                        device = AudioDevice.parse(wrapper.getDevice().getAddress());
                        connectionState = BtConnectionState.CONNECTED;
                    } catch (ParseException unexpected) {
                        wrapper = null;
                    }
                }

                newState = new A2dpDeviceState(proxy, wrapper, device, connectionState);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        currentState = newState;
                        notifyStatesChanged(currentState);
                    }
                });
            }
        }
    }

    /**
     * 接続状態変化を監視します。
     */
    private final class ConnectionStateReceiver extends BroadcastReceiver {

        /**
         * コンストラクタ。
         */
        public ConnectionStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                // EXTRA_STATE carries the new connection state; a missing extra reads as 0, and
                // any value BtConnectionState does not know maps to DISCONNECTED.
                int previousState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                BtConnectionState state = BtConnectionState.fromValue(previousState);

                BluetoothDeviceWrapper wrapper = null;
                AudioDevice device = null;
                // For any non-disconnected state the device extra is wrapped; if its address
                // cannot be obtained the update is downgraded to DISCONNECTED with no device.
                if (state != BtConnectionState.DISCONNECTED) {
                    wrapper = BluetoothDeviceWrapper.of(BluetoothDevice.class.cast(intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)));
                    try {
                        device = wrapper.getDeviceAddress();
                    } catch (IllegalStateException unexpected) {
                        wrapper = null;
                        state = BtConnectionState.DISCONNECTED;
                    }
                }

                // Keeps the proxy from the previous state, since the broadcast carries none;
                // unlike the service callbacks this assigns directly because onReceive already
                // runs on the handler thread.
                currentState = new A2dpDeviceState(currentState.getProxy(), wrapper, device, state);
                notifyStatesChanged(currentState);
            }
        }
    }
}
