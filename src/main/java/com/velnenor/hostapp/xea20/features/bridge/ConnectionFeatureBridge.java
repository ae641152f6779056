/*
 * Keeps one overall connection state for an accessory from two inputs: the accessory's own link
 * and the A2DP and HEADSET profile states. It also publishes that state to listeners of a platform
 * service and carries out the recovery actions the connection controller asks for. Accessory,
 * profile and connection-mode callbacks all funnel into updateConnectionState. That method sets
 * CONNECTED or DISCONNECTED when the inputs agree; when they are mixed it starts a short
 * background wait before marking the connection incomplete. Each resolve request runs a
 * ResolverTask on a worker thread that issues connect requests, blocks on a latch until CONNECTED
 * or a timeout, then reports the result and shows toasts on the main thread. Callbacks only flow
 * after enable() registers the listeners, and disable() removes them again.
 */
package com.velnenor.hostapp.xea20.features.bridge;

import static com.velnenor.profile.ProfileConnectionManager.ConnectionState.CONNECTED;
import static com.velnenor.profile.ProfileConnectionManager.ConnectionState.DISCONNECTED;
import static com.velnenor.profile.ProfileConnectionManager.ProfileType.A2DP;
import static com.velnenor.profile.ProfileConnectionManager.ProfileType.HEADSET;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.velnenor.profile.ProfileConnectionListener;
import com.velnenor.profile.ProfileConnectionManager;
import com.velnenor.device.AudioSource2;
import com.velnenor.device.ResultCode;
import com.velnenor.eg.xea20.client.EgfwClientController;
import com.velnenor.eg.xea20.client.service.sco.ScoManager;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceConnectObserveService;
import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.accessory.bluetooth.BluetoothController;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.SdicAccessory;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.DisconnectRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.SetVrScoAudioParamRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGenericRequestCallback;
import com.velnenor.hdl.core.accessory.command.Command;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.configuration.ConfigurationController;
import com.velnenor.hostapp.xea20.connection.BluetoothEnableProvider;
import com.velnenor.hostapp.xea20.connection.ConnectionController;
import com.velnenor.hostapp.xea20.connection.ConnectionResolver;
import com.velnenor.hostapp.xea20.demomode.DemoModeController;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the connection resolver and Bluetooth-enable provider for ConnectionController, as the
 * adapter-state listener for BluetoothController, and as a feature bridge whose enable()/disable()
 * pair attaches and detaches all its listeners.
 */
public class ConnectionFeatureBridge implements BluetoothController.BluetoothAdapterStateListener, AccessoryFeatureBridge,
        BluetoothEnableProvider, ConnectionResolver {

    private static final Class<ConnectionFeatureBridge> LOG_TAG = ConnectionFeatureBridge.class;
    /**
     * Time in seconds that a mixed (partly connected) state may persist before
     * awaitIncompleteConnectionFixed marks it INCOMPLETE_CONNECTION.
     */
    private static final int AWAIT_INCOMPLETE_CONNECTION_FIXED_DURATION_SECONDS = 3;
    /**
     * Timeout for resolvers that repair an existing link: incomplete, ACL, accessory-disconnected,
     * assistant-disabled and tutorial.
     */
    private static final int AWAIT_RECONNECT_DURATION_SECONDS = 5;
    /**
     * Longer timeout for resolvers that start a connection from scratch: fully disconnected, NFC
     * touch connect, and reconnect after Bluetooth is switched on.
     */
    private static final int AWAIT_INITIATE_CONNECT_DURATION_SECONDS = 10;
    /**
     * Caps automatic reconnects after onAccessoryConnectionFailed. Failures 1 to 3 each trigger a
     * retry and raise the count to 1, 2 and 3. The fourth failure sees 3 >= 3, resets the count to
     * 0 and gives up.
     */
    private static final int MAX_RETRY_CONNECT_COUNT = 3;

    private final ProfileConnectionManager mProfilesController;
    private final AccessoryController mAccessoryController;
    private final ConnectionController mConnectionController;
    private final EgfwClientController mEgfwClientController;
    private final DemoModeController mDemoModeController;
    private final ConfigurationController mConfigurationController;
    /**
     * Copy-on-write lets the platform service register or unregister listeners while
     * notifyConnectionStateChanged is iterating, without a ConcurrentModificationException.
     */
    private final CopyOnWriteArraySet<Xea20DeviceConnectObserveService.ConnectionStateChangedListener>
            mConnectionStateChangedListeners = new CopyOnWriteArraySet<>();

    /**
     * Makes enable() and disable() idempotent, so listeners are never registered twice or removed
     * when they were never added.
     */
    private boolean mIsEnabled;
    /**
     * The one accessory that currently carries mAccessoryConnectionStateListener; it is also used
     * for NFC disconnect and for the name shown in NFC toasts.
     */
    private Accessory<Command> mAccessory;
    private Xea20DeviceConnectObserveService mXea20DeviceConnectObserveService;
    private Context mContext;
    private BluetoothController mBluetoothController;
    /**
     * Last incomplete-state wait that was started; it is checked so that at most one such wait
     * runs at a time.
     */
    private AwaitFixedConnectionTask mAwaitTask;

    /**
     * Moves the connection-state listener from the old accessory to the new one, so that link
     * events come only from the most recent accessory.
     */
    private final AccessoryListener<Command> mAccessoryListener = new AccessoryListener<Command>() {
        @Override
        public void onNewAccessory(Accessory<Command> accessory) {
            // Null on the first accessory, or when enable() found no last accessory.
            if (mAccessory != null) {
                mAccessory.unregisterConnectionStateListener(mAccessoryConnectionStateListener);
            }
            mAccessory = accessory;
            mAccessory.registerConnectionStateListener(mAccessoryConnectionStateListener);
        }
    };

    /**
     * Shared by the three callbacks below. A successful connect or disconnect resets it, so each
     * new failure sequence gets the full retry budget.
     */
    private int mConnectRetryCount = 0;
    private final AccessoryConnectionStateListener mAccessoryConnectionStateListener =
            new AccessoryConnectionStateListener() {
                @Override
                public void onAccessoryConnected() {
                    HostAppLog.d(LOG_TAG, "onAccessoryConnected");
                    // Clearing the flag before recomputing lets updateConnectionState start a
                    // fresh settle wait; awaitIncompleteConnectionFixed returns early while the
                    // flag is true.
                    mConnectionController.setIncompleteConnectionFixed(false);
                    updateConnectionState();
                    mConnectionController.updateNfmiConnected();
                    // A link that is up again ends the current failure sequence.
                    mConnectRetryCount = 0;
                }

                @Override
                public void onAccessoryDisconnected() {
                    HostAppLog.d(LOG_TAG, "onAccessoryDisconnected");
                    mConnectionController.setIncompleteConnectionFixed(false);
                    updateConnectionState();
                    mConnectionController.updateNfmiConnected();
                    mConnectRetryCount = 0;
                }

                @Override
                public void onAccessoryConnectionFailed(ConnectionFailedType type) {

                    HostAppLog.d(LOG_TAG, "onAccessoryConnectionFailed:" + type);
                    // Retry if connect failure
                    if (mConnectRetryCount >= MAX_RETRY_CONNECT_COUNT) {
                        // Budget used up: reset for the next sequence and stop retrying.
                        mConnectRetryCount = 0;
                        return;
                    }
                    HostAppLog.d(LOG_TAG, "onAccessoryConnectionFailed: Retry connect");
                    mConnectRetryCount++;
                    // Reconnects by the address of the controller's last accessory rather than
                    // through mAccessory.
                    final Accessory accessory = mAccessoryController.getLastAccessory();
                    mAccessoryController.connect(accessory.getAddress().toString());
                }
            };

    /**
     * Reacts to each A2DP or HEADSET state change: it recomputes the overall state, and it drops
     * the accessory link once both profiles are gone.
     */
    private final ProfileConnectionListener mProfileConnectionStateListener = new ProfileConnectionListener() {
        @Override
        public void onChange(Map.Entry<ProfileConnectionManager.ProfileType, ProfileConnectionManager.ConnectionState> stateEntry) {
            ProfileConnectionManager.ProfileType profileType = stateEntry.getKey();
            // In demo mode an A2DP change marks the state as already settled.
            // updateConnectionState then skips the settle wait and leaves a mixed state
            // unlabelled.
            if (mDemoModeController.isDemoMode() && ProfileConnectionManager.ProfileType.A2DP == profileType) {
                mConnectionController.setIncompleteConnectionFixed(true);
            } else {
                mConnectionController.setIncompleteConnectionFixed(false);
            }
            updateConnectionState();
            if (stateEntry.getValue() == DISCONNECTED) {
                boolean a2dpDisconnected = mProfilesController.getState(A2DP) == DISCONNECTED;
                boolean headsetDisconnected = mProfilesController.getState(HEADSET) == DISCONNECTED;
                // Only when the changed profile went to DISCONNECTED and the other profile is also
                // down. For example, with HEADSET already down and A2DP now DISCONNECTED while the
                // accessory link is up, a DisconnectRequest is posted to close that link as well.
                if (a2dpDisconnected && headsetDisconnected && mAccessory.isConnected()) {
                    ((SdicAccessory)mAccessory).post(new DisconnectRequest());
                }
            }
        }
    };

    /**
     * Runs when the primary connection mode is switched. It saves the new setting to the
     * configuration controller even when no accessory is known, then aligns the accessory link
     * with the mode.
     */
    private final ConnectionController.ConnectionModeChangeListener mConnectionModeChangeListener
            = new ConnectionController.ConnectionModeChangeListener() {
        @Override
        public void onConnectionModeChange(boolean isOn) {
            Accessory accessory = mAccessoryController.getLastAccessory();
            mConfigurationController.setConnectionEnabled(isOn);
            if (accessory != null) {
                mConnectionController.setIncompleteConnectionFixed(false);
                updateConnectionState();
                // Turning the mode off on a live link disconnects the accessory and skips the
                // reconnect check below.
                if (!isOn && accessory.isConnected()) {
                    mAccessoryController.getLastAccessory().post(new DisconnectRequest());
                    return;
                }
                // Turning the mode on without a link asks the connection controller to resolve
                // ASSISTANT_DISABLED.
                if (isOn && !accessory.isConnected()) {
                    mConnectionController.notifyRequestResolve(ConnectionController.ResolveType.ASSISTANT_DISABLED);
                }
            }
        }
    };

    /**
     * Answers the platform service: it keeps the set of listeners that
     * notifyConnectionStateChanged calls, and it reports the controller's current state on demand.
     */
    private final Xea20DeviceConnectObserveService.RequestHandler mXea20DeviceConnectObserveRequestHandler =
            new Xea20DeviceConnectObserveService.RequestHandler() {
                @Override
                public void registerListener(
                        Xea20DeviceConnectObserveService.ConnectionStateChangedListener listener) {
                    mConnectionStateChangedListeners.add(listener);
                }

                @Override
                public void unregisterListener(
                        Xea20DeviceConnectObserveService.ConnectionStateChangedListener listener) {
                    mConnectionStateChangedListeners.remove(listener);
                }

                @Override
                public Xea20DeviceConnectObserveService.ConnectionState getConnectionState() {
                    ConnectionController.ConnectionState connectionState =
                            mConnectionController.getConnectionState();
                    // Only CONNECTED maps to Connected. DISCONNECTED, INCOMPLETE_CONNECTION and
                    // any other value all map to Disconnected.
                    switch (connectionState) {
                        case CONNECTED:
                            return Xea20DeviceConnectObserveService.ConnectionState.Connected;
                        case DISCONNECTED:
                        default:
                            return Xea20DeviceConnectObserveService.ConnectionState.Disconnected;
                    }
                }
            };

    /**
     * Forwards SCO audio-parameter requests to the accessory and translates the result back for
     * ScoManager.
     */
    private ScoManager.RequestHandler mScoManagerRequestHandler = new ScoManager.RequestHandler() {
        @Override
        public void setVrScoAudioParam(AudioParam audioParam, final RequestCallback callback) {
            Accessory lastAccessory = mAccessoryController.getLastAccessory();
            // A null accessory or a non-Sdic one fails this instanceof test, so the caller gets
            // Success at once and nothing is sent.
            if (!(lastAccessory instanceof SdicAccessory)) {
                callback.onResult(ScoManager.ScoManagerResult.Success);
                return;
            }

            // Call keeps the call source; every other AudioParam value is sent as voice
            // recognition.
            AudioSource2 audioSource2 = (audioParam == AudioParam.Call)
                    ? AudioSource2.Call : AudioSource2.VoiceRecognition;
            lastAccessory.post(new SetVrScoAudioParamRequest(audioSource2,
                    new SdicGenericRequestCallback() {
                        @Override
                        public void onResult(ResultCode result) {
                            HostAppLog.d(LOG_TAG, "SetVrScoAudioParamRequest onResult:" + result);
                            // Only ResultCode.Success counts as Success; every other code becomes
                            // Error.
                            callback.onResult((result == ResultCode.Success)
                                    ? ScoManager.ScoManagerResult.Success
                                    : ScoManager.ScoManagerResult.Error);
                        }
                    }));
        }
    };


    /**
     * Looks up the profile manager, platform client and demo-mode controller by feature key, and
     * installs the SCO handler. Accessory and profile listeners are not registered until enable().
     */
    @SuppressWarnings("unchecked")
    public ConnectionFeatureBridge(Context context, AccessoryController accessoryController,
                                   ConnectionController connectionController,
                                   ConfigurationController configurationController) {
        mConnectionController = connectionController;
        mAccessoryController = accessoryController;
        mConfigurationController = configurationController;

        Context appContext = context;
        mContext = appContext;

        mProfilesController = (ProfileConnectionManager)Feature.get("hdl_feature_profiles", mContext);
        mEgfwClientController = (EgfwClientController)Feature.get("egfw_client", mContext);
        mDemoModeController = (DemoModeController)Feature.get("hostapp_feature_demo_mode_controller", mContext);

        // The SCO handler is installed here, not in enable(), so SCO requests are handled even
        // while the bridge is disabled.
        ScoManager.getInstance(context).setRequestHandler(mScoManagerRequestHandler);

        connectPlatformService();
    }

    /**
     * Starts a wait of AWAIT_INCOMPLETE_CONNECTION_FIXED_DURATION_SECONDS for a mixed state to
     * change. It does nothing if a wait is already running or the current state was already marked
     * settled. Synchronized so that two near-simultaneous state updates cannot both start a task.
     */
    private synchronized void awaitIncompleteConnectionFixed() {
        if ((mAwaitTask != null && mAwaitTask.getStatus() == AsyncTask.Status.RUNNING)
                || mConnectionController.isIncompleteConnectionFixed()) {
            return;
        }
        mConnectionController.setIncompleteConnectionFixed(false);
        try {
            // The callback runs on the main thread through onPostExecute. Setting the flag to true
            // before recomputing stops updateConnectionState from starting a new wait for the same
            // mixed state, which would otherwise loop.
            mAwaitTask = new AwaitFixedConnectionTask(mContext, new AwaitFixedConnectionTask.Callback() {
                @Override
                public void onConnectionFixed(boolean result) {
                    // false means no change to a state other than INCOMPLETE_CONNECTION happened
                    // within 3 seconds (or the wait was interrupted).
                    if (!result) {
                        mConnectionController
                                .setConnectionState(ConnectionController.ConnectionState.INCOMPLETE_CONNECTION);
                    }
                    mConnectionController.setIncompleteConnectionFixed(true);
                    updateConnectionState();
                }

            }, AWAIT_INCOMPLETE_CONNECTION_FIXED_DURATION_SECONDS);
            mAwaitTask.execute();
        } catch (RejectedExecutionException e) {
            HostAppLog.d(LOG_TAG, "awaitIncompleteConnectionFixed() AsyncTask exception: " + e.getMessage());
            // Logged and rethrown, so a rejected task still fails the caller.
            throw e;
        }
    }

    /**
     * The platform service only exists after the platform has been created. Until onCreated runs,
     * the service field stays null and no state queries reach the request handler.
     */
    private void connectPlatformService() {
        mEgfwClientController.waitCreatePlatform(new EgfwClientController.PlatformCallback() {
            @Override
            public void onCreated() {
                mXea20DeviceConnectObserveService =
                        mEgfwClientController.findRegisteredPlatformService(
                                Xea20DeviceConnectObserveService.class);
                mXea20DeviceConnectObserveService.setRequestHandler(
                        mXea20DeviceConnectObserveRequestHandler);
            }
        });
    }

    /**
     * Waits on a worker thread for the connection controller to report any state other than
     * INCOMPLETE_CONNECTION. It returns true if that happens within mAwaitDuration seconds.
     */
    private static class AwaitFixedConnectionTask extends AsyncTask<Void,Void,Boolean> {

        private int mAwaitDuration;

        private Context mContext;

        private Callback mCallback;

        public interface Callback {
             void onConnectionFixed(boolean result);
        }

        public AwaitFixedConnectionTask(Context context, Callback callback, int awaitDuration) {
            mContext = context;
            mCallback = callback;
            mAwaitDuration = awaitDuration;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HostAppLog.d(LOG_TAG, "AwaitFixedConnectionTask#doInBackground() start");
            final ConnectionController controller =
                    (ConnectionController)Feature.get("hostapp_feature_connection", mContext);
            final CountDownLatch latch = new CountDownLatch(1);
            ConnectionController.ConnectionStateChangeListener listener =
                    new ConnectionController.ConnectionStateChangeListener() {
                @Override
                public void onConnectionStateChange(ConnectionController.ConnectionState oldState,
                        ConnectionController.ConnectionState newState) {
                    // Only changes after the listener is registered count. A state that had
                    // already settled before doInBackground started does not release the latch.
                    if (newState != ConnectionController.ConnectionState.INCOMPLETE_CONNECTION) {
                        latch.countDown();
                    }
                }
            };
            controller.registerConnectionChangedListener(listener);
            try {
                boolean result = latch.await(mAwaitDuration, TimeUnit.SECONDS);
                HostAppLog.d(LOG_TAG, "AwaitFixedConnectionTask#doInBackground() end: " + result);
                return result;
            } catch (InterruptedException e) {
                HostAppLog.d(LOG_TAG, "AwaitFixedConnectionTask#doInBackground() end: false");
                return false;
            } finally {
                // Runs on success, timeout and interrupt alike, so the listener never stays
                // registered.
                controller.unregisterConnectionChangedListener(listener);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mCallback.onConnectionFixed(result);
        }
    }

    /**
     * Brings the accessory and the given profiles to a connected state. doInBackground's
     * parameters are the profiles to check, and an empty call checks none. onResolving is posted
     * to the main looper, while onResolved and onResolveFailed arrive on the main thread through
     * onPostExecute.
     */
    private static class ResolverTask extends AsyncTask<ProfileConnectionManager.ProfileType,Void,Boolean> {

        public interface Callback {
            void onResolved();

            void onResolveFailed();

            void onResolving();
        };

        private int mAwaitDuration;

        private Context mContext;

        private Callback mCallback;

        private ProfileConnectionManager mProfilesController;

        private AccessoryController mAccessoryController;

        private ConnectionController mConnectionController;

        private String mAddress;

        private String mName;

        /**
         * Without an address and name, the task reconnects the last accessory instead of handing
         * over to an NFC-touched device.
         */
        public ResolverTask(Context context, Callback callback, int awaitDuration) {
            this(context, callback, awaitDuration, null, null);
        }

        public ResolverTask(Context context, Callback callback, int awaitDuration, String address, String name) {
            mContext = context;
            mAccessoryController = (AccessoryController)Feature.get("hdl_feature_accessory", mContext);
            mConnectionController = (ConnectionController)Feature.get("hostapp_feature_connection", mContext);
            mProfilesController = (ProfileConnectionManager)Feature.get("hdl_feature_profiles", mContext);
            mCallback = callback;
            mAwaitDuration = awaitDuration;
            mAddress = address;
            mName = name;
        }

        /**
         * Returns true at once if the controller already reports CONNECTED. Otherwise it blocks
         * until a change to CONNECTED or until mAwaitDuration seconds pass; interruption counts as
         * failure.
         */
        private boolean awaitConnected() {
            final ConnectionController controller
                    = (ConnectionController)Feature.get("hostapp_feature_connection", mContext);
            if (controller.getConnectionState() == ConnectionController.ConnectionState.CONNECTED) {
                return true;
            }
            final CountDownLatch latch = new CountDownLatch(1);
            ConnectionController.ConnectionStateChangeListener listener =
                    new ConnectionController.ConnectionStateChangeListener() {
                /**
                 * This method is called back when connection state is changed.
                 *
                 * @param oldState Indicate oldState
                 * @param newState Indicate newState
                 */
                @Override
                public void onConnectionStateChange(ConnectionController.ConnectionState oldState,
                                                    ConnectionController.ConnectionState newState) {
                    if (newState == ConnectionController.ConnectionState.CONNECTED) {
                        latch.countDown();
                    }
                }
            };
            controller.registerConnectionChangedListener(listener);
            try {
                return latch.await(mAwaitDuration, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return false;
            } finally {
                controller.unregisterConnectionChangedListener(listener);
            }
        }

        /**
         * Any onNewAccessory callback releases the latch, whatever its address. A false result
         * means no accessory arrived within mAwaitDuration seconds or the wait was interrupted.
         */
        private boolean awaitNewDeviceBonded() {
            final AccessoryController controller
                    = (AccessoryController)Feature.get("hdl_feature_accessory", mContext);
            final CountDownLatch latch = new CountDownLatch(1);
            AccessoryListener listener = new AccessoryListener<Command>() {
                @Override
                public void onNewAccessory(Accessory accessory) {
                    latch.countDown();
                }
            };
            controller.registerAccessoryListener(listener);
            try {
                return latch.await(mAwaitDuration, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return false;
            } finally {
                controller.unregisterAccessoryListener(listener);
            }
        }

        /**
         * doInBackground runs off the main thread, and the callbacks show toasts, so onResolving
         * is posted to the main looper.
         */
        private void notifyResolving() {
            if (mCallback != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onResolving();
                    }
                });
            }
        }

        /**
         * First handles the accessory link, and only when primary connection is enabled. Then, if
         * that step did not fail, it requests each listed profile that is DISCONNECTED or
         * DISCONNECTING and waits for CONNECTED if any request was made. For example, with the
         * accessory connected, A2DP connected and HEADSET disconnected, only HEADSET is requested,
         * and the result is whether CONNECTED arrives within the timeout. With nothing to request,
         * it returns true.
         */
        @Override
        protected Boolean doInBackground(final ProfileConnectionManager.ProfileType... params) {
            HostAppLog.d(LOG_TAG, "ResolverTask#doInBackground start");
            boolean complete = true;
            boolean isNotifiedResolving = false;
            // Becomes true if any connect was requested; only then is onResolving sent and the
            // CONNECTED wait performed.
            boolean requestConnect = false;
            if (mConnectionController.isPrimaryConnectionEnabled()) {
                Accessory accessory = mAccessoryController.getLastAccessory();
                AccessoryAddress address = accessory.getAddress();
                // A different device was touched: hand it over and wait until it is bonded.
                if (mAddress != null && (address == null || !address.toString().equals(mAddress))) {
                    requestConnect = true;
                    notifyResolving();
                    isNotifiedResolving = true;
                    mAccessoryController.onAccessoryNfcTouch(mAddress, mName);
                    complete = awaitNewDeviceBonded();
                } else if (!accessory.isConnected()) {
                    requestConnect = true;
                    if (mAddress != null && mName != null) {
                        mAccessoryController.onAccessoryNfcTouch(mAddress, mName);
                    } else if (address != null) {
                        mAccessoryController.connect(address.toString());
                    }
                }
            }
            if (complete) {
                for (ProfileConnectionManager.ProfileType profileType : params) {
                    ProfileConnectionManager.ConnectionState state = mProfilesController.getState(profileType);
                    // States other than DISCONNECTED and DISCONNECTING need no request.
                    switch (state) {
                        case DISCONNECTED:
                        case DISCONNECTING:
                            requestConnect = true;
                            mProfilesController.notifyConnectRequest(profileType);
                            break;
                        default:
                            break;
                    }
                }
                if (requestConnect) {
                    // Stops onResolving from firing twice when the NFC hand-over branch has
                    // already sent it.
                    if (!isNotifiedResolving) {
                        notifyResolving();
                    }
                    complete = awaitConnected();
                    HostAppLog.d(LOG_TAG, "ResolverTask#doInBackground end: " + complete);
                } else {
                    HostAppLog.d(LOG_TAG, "ResolverTask#doInBackground end: " + true);
                }
            } else {
                HostAppLog.d(LOG_TAG, "ResolverTask#doInBackground end: " + false);
            }
            return complete;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mCallback != null) {
                if (result) {
                    mCallback.onResolved();
                } else {
                    mCallback.onResolveFailed();
                }
            }
        }
    }

    /**
     * Fully connected in primary mode: the accessory link and both profiles are all up.
     */
    private boolean hasPrimaryConnection() {
        Accessory<?> accessory = mAccessoryController.getLastAccessory();
        boolean accessoryConnected = accessory.isConnected();
        boolean profilesConnected = hasSecondaryConnection();
        return accessoryConnected && profilesConnected;
    }

    /**
     * Fully connected in secondary mode: A2DP and HEADSET are both CONNECTED, whatever the
     * accessory link.
     */
    private boolean hasSecondaryConnection() {
        return mProfilesController.getState(A2DP) == CONNECTED
                && mProfilesController.getState(HEADSET) == CONNECTED;
    }

    /**
     * Fully disconnected in either mode: the accessory link is down and neither profile is
     * CONNECTED. A profile that is CONNECTING or DISCONNECTING still counts as not connected here.
     */
    private boolean isDisconnected() {
        boolean disconnectAccessory = !mAccessoryController.getLastAccessory().isConnected();
        boolean disconnectProfiles =
                (mProfilesController.getState(A2DP) != CONNECTED) &&
                        (mProfilesController.getState(HEADSET) != CONNECTED);
        return disconnectAccessory && disconnectProfiles;
    }

    private void notifyConnectionStateChanged(Xea20DeviceConnectObserveService.ConnectionState state) {
        for (Xea20DeviceConnectObserveService.ConnectionStateChangedListener listener :
                mConnectionStateChangedListeners) {
            listener.onConnectionStateChanged(state);
        }
    }

    /**
     * Same flow as resolveIncompleteConnection, including its toasts and 5-second timeout, and it
     * reports under INCOMPLETE_CONNECTION as well.
     */
    private void resolveAccessoryDisconnected() {
        try {
            new ResolverTask(mContext, new ResolverTask.Callback() {
                @Override
                public void onResolved() {
                    mConnectionController.setResolveResult(
                            ConnectionController.ResolveType.INCOMPLETE_CONNECTION, true);
                    showToast(R.string.host_strings_complete_connection_toast_txt);
                }

                @Override
                public void onResolveFailed() {
                    HostAppLog.w(LOG_TAG, "Complete connection time out");
                    mConnectionController.setResolveResult(
                            ConnectionController.ResolveType.INCOMPLETE_CONNECTION, false);
                    showToast(R.string.host_strings_reconnection_failure_toast_txt);
                }

                @Override
                public void onResolving() {
                    showToast(R.string.host_strings_reconnecting_toast_txt);
                }
            }, AWAIT_RECONNECT_DURATION_SECONDS).execute(A2DP, HEADSET);
        } catch (RejectedExecutionException e) {
            HostAppLog.e(LOG_TAG, "resolveAccessoryDisconnected() AsyncTask exception: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Silent variant: it reports the INCOMPLETE_CONNECTION result with no toasts and an empty
     * onResolving.
     */
    private void resolveAclConnected() {
        try {
            new ResolverTask(mContext, new ResolverTask.Callback() {
                @Override
                public void onResolved() {
                    mConnectionController.setResolveResult(
                            ConnectionController.ResolveType.INCOMPLETE_CONNECTION, true);
                }

                @Override
                public void onResolveFailed() {
                    HostAppLog.w(LOG_TAG, "Complete connection time out");
                    mConnectionController.setResolveResult(
                            ConnectionController.ResolveType.INCOMPLETE_CONNECTION, false);
                }

                @Override
                public void onResolving() {
                }
            }, AWAIT_RECONNECT_DURATION_SECONDS).execute(A2DP, HEADSET);
        } catch (RejectedExecutionException e) {
            HostAppLog.e(LOG_TAG, "resolveAccessoryDisconnected() AsyncTask exception: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Runs with no profile types, so only the accessory-link step of ResolverTask applies. On
     * failure it also switches primary connection off and recomputes, so the state is judged by
     * the profiles alone.
     */
    private void resolveAssistantDisabled() {
        try {
            new ResolverTask(mContext, new ResolverTask.Callback() {
                @Override
                public void onResolved() {
                    mConnectionController.setResolveResult(
                            ConnectionController.ResolveType.ASSISTANT_DISABLED, true);
                    showToast(R.string.host_strings_enable_voice_assistant_success_toast_txt);
                }

                @Override
                public void onResolveFailed() {
                    HostAppLog.w(LOG_TAG, "Primary connection time out");
                    mConnectionController.setPrimaryConnectionEnabled(false);
                    mConnectionController.setResolveResult(
                            ConnectionController.ResolveType.ASSISTANT_DISABLED, false);
                    updateConnectionState();
                }

                @Override
                public void onResolving() {
                    showToast(R.string.host_strings_enable_voice_assistant_toast_txt);
                }
            }, AWAIT_RECONNECT_DURATION_SECONDS).execute();
        } catch (RejectedExecutionException e) {
            HostAppLog.e(LOG_TAG, "resolveAssistantDisabled() AsyncTask exception: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Reconnects from fully disconnected with the longer 10-second timeout, and reports under
     * DISCONNECTED.
     */
    private void resolveDisconnected() {
        try {
            new ResolverTask(mContext, new ResolverTask.Callback() {
                @Override
                public void onResolved() {
                    mConnectionController.setResolveResult(
                            ConnectionController.ResolveType.DISCONNECTED, true);
                    showToast(R.string.host_strings_complete_connection_toast_txt);
                }

                @Override
                public void onResolveFailed() {
                    HostAppLog.w(LOG_TAG, "Reconnect time out");
                    mConnectionController.setResolveResult(
                            ConnectionController.ResolveType.DISCONNECTED, false);
                    showToast(R.string.host_strings_reconnection_failure_toast_txt);
                }

                @Override
                public void onResolving() {
                    showToast(R.string.host_strings_reconnecting_toast_txt);
                }
            }, AWAIT_INITIATE_CONNECT_DURATION_SECONDS).execute(A2DP, HEADSET);
        } catch (RejectedExecutionException e) {
            HostAppLog.e(LOG_TAG, "resolveDisconnected() AsyncTask exception: " + e.getMessage());
            throw e;
        }
    }

    private void resolveIncompleteConnection() {
        try {
            new ResolverTask(mContext, new ResolverTask.Callback() {
                @Override
                public void onResolved() {
                    mConnectionController.setResolveResult(
                            ConnectionController.ResolveType.INCOMPLETE_CONNECTION, true);
                    showToast(R.string.host_strings_complete_connection_toast_txt);
                }

                @Override
                public void onResolveFailed() {
                    HostAppLog.w(LOG_TAG, "Complete connection time out");
                    mConnectionController.setResolveResult(
                            ConnectionController.ResolveType.INCOMPLETE_CONNECTION, false);
                    showToast(R.string.host_strings_reconnection_failure_toast_txt);
                }

                @Override
                public void onResolving() {
                    showToast(R.string.host_strings_reconnecting_toast_txt);
                }
            }, AWAIT_RECONNECT_DURATION_SECONDS).execute(A2DP, HEADSET);
        } catch (RejectedExecutionException e) {
            HostAppLog.e(LOG_TAG, "resolveIncompleteConnection() AsyncTask exception: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Passes the touched device's address and name, so ResolverTask hands over to that device if
     * it differs from the last one. The success toast uses mAccessory's name, which onNewAccessory
     * has replaced with the new device if one bonded.
     */
    private void resolveNfcToConnect(String address, String name) {
        try {
            new ResolverTask(mContext, new ResolverTask.Callback() {
                @Override
                public void onResolved() {
                    mConnectionController.setResolveResult(
                            ConnectionController.ResolveType.NFC_TOUCH_CONNECT, true);
                    showToast(R.string.host_strings_nfc_connected_txt, Gravity.TOP, mAccessory.getName());
                }

                @Override
                public void onResolveFailed() {
                    HostAppLog.w(LOG_TAG, "NFC connection time out");
                    mConnectionController.setResolveResult(
                            ConnectionController.ResolveType.NFC_TOUCH_CONNECT, false);
                    showToast(R.string.host_strings_nfc_connect_failure_txt, Gravity.TOP);
                }

                @Override
                public void onResolving() {
                    showToast(R.string.host_strings_nfc_connect_txt, Gravity.TOP);
                }
            }, AWAIT_INITIATE_CONNECT_DURATION_SECONDS, address, name).execute(A2DP, HEADSET);
        } catch (RejectedExecutionException e) {
            HostAppLog.e(LOG_TAG, "resolveNfcToConnect() AsyncTask exception: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Completes at once on the calling thread. It posts the accessory disconnect and requests both
     * profile disconnects, then reports success without waiting for any of them to finish.
     */
    private void resolveNfcToDisconnect() {
        mAccessory.post(new DisconnectRequest());
        mProfilesController.notifyDisconnectRequest(A2DP);
        mProfilesController.notifyDisconnectRequest(HEADSET);
        mConnectionController
                .setResolveResult(ConnectionController.ResolveType.NFC_TOUCH_DISCONNECT, true);
        showToast(R.string.host_strings_nfc_disconnect_txt, Gravity.TOP);
        showToast(R.string.host_strings_nfc_disconnected_txt, Gravity.TOP, mAccessory.getName());
    }

    /**
     * Checks only the HEADSET profile, plus the accessory link when primary connection is enabled,
     * and shows no toasts.
     */
    private void resolveTutorialConnection() {
        try {
        new ResolverTask(mContext, new ResolverTask.Callback() {
            @Override
            public void onResolved() {
                mConnectionController.setResolveResult(
                        ConnectionController.ResolveType.TUTORIAL_CONNECTION, true);
            }

            @Override
            public void onResolveFailed() {
                HostAppLog.w(LOG_TAG, "Tutorial connection time out");
                mConnectionController.setResolveResult(
                        ConnectionController.ResolveType.TUTORIAL_CONNECTION, false);
            }

            @Override
            public void onResolving() {
            }
        }, AWAIT_RECONNECT_DURATION_SECONDS).execute(HEADSET);
        } catch (RejectedExecutionException e) {
            HostAppLog.e(LOG_TAG, "resolveTutorialConnection() AsyncTask exception: " + e.getMessage());
            throw e;
        }
    }

    private void showToast(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Fills the string resource with varArgs and places the toast at the given gravity, shifted
     * vertically by the toast_offset dimension.
     */
    private void showToast(int resId, int gravity, Object... varArgs) {
        String text = mContext.getString(resId, varArgs);
        Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
        final int offset = mContext.getResources().getDimensionPixelSize(R.dimen.toast_offset);
        toast.setGravity(gravity, 0, offset);
        toast.show();
    }

    /**
     * Primary mode needs the accessory link plus both profiles to count as CONNECTED; secondary
     * mode needs only both profiles. In primary mode, platform listeners are told Disconnected for
     * every state that is not fully connected. In secondary mode they are not notified at all. A
     * mixed state leaves the controller state untouched and falls through to the settle wait.
     * Example: primary mode with the link up, A2DP connected and HEADSET down leads to
     * Disconnected for listeners, then a 3-second wait.
     */
    private void updateConnectionState() {
        if (mConnectionController.isPrimaryConnectionEnabled()) {
            if (hasPrimaryConnection()) {
                mConnectionController.setConnectionState(ConnectionController.ConnectionState.CONNECTED);
                notifyConnectionStateChanged(
                        Xea20DeviceConnectObserveService.ConnectionState.Connected);
                return;
            } else if (isDisconnected()) {
                mConnectionController.setConnectionState(ConnectionController.ConnectionState.DISCONNECTED);
                notifyConnectionStateChanged(Xea20DeviceConnectObserveService.ConnectionState.Disconnected);
                return;
            } else {
                // Mixed state in primary mode: listeners already hear Disconnected, but the
                // controller state is only set after the settle wait.
                notifyConnectionStateChanged(Xea20DeviceConnectObserveService.ConnectionState.Disconnected);
            }
        } else {
            if (hasSecondaryConnection()) {
                mConnectionController.setConnectionState(ConnectionController.ConnectionState.CONNECTED);
                return;
            } else if (isDisconnected()) {
                mConnectionController.setConnectionState(ConnectionController.ConnectionState.DISCONNECTED);
                return;
            }
        }
        // Neither fully connected nor fully disconnected: wait for the state to settle.
        awaitIncompleteConnectionFixed();
    }

    @Override
    public void disable() {
        HostAppLog.d(LOG_TAG, "Disabling bridge");
        if (mIsEnabled) {
            mIsEnabled = false;
            if (mAccessory != null) {
                mAccessory.unregisterConnectionStateListener(mAccessoryConnectionStateListener);
            }
            if (mAccessoryController != null) {
                mAccessoryController.unregisterAccessoryListener(mAccessoryListener);
            }
            if (mProfilesController != null) {
                mProfilesController.removeListener(mProfileConnectionStateListener);
            }
            if (mConnectionController != null) {
                mConnectionController.unregisterConnectionModeChangeListener(mConnectionModeChangeListener);
                mConnectionController.removeConnectionResolver();
                mConnectionController.removeBluetoothProvider();
            }
            mBluetoothController.unregisterBluetoothAdapterStateListener(this);
            mBluetoothController.release();
        }
    }

    @Override
    public void enable() {
        HostAppLog.d(LOG_TAG, "Enabling bridge");
        if (!mIsEnabled) {
            mIsEnabled = true;
            if (mConnectionController != null) {
                mConnectionController.registerConnectionModeChangeListener(mConnectionModeChangeListener);
                mConnectionController.setConnectionResolver(this);
                mConnectionController.setBluetoothProvider(this);
                if (mConfigurationController != null) {
                    mConfigurationController.setConnectionEnabled(
                            mConnectionController.isPrimaryConnectionEnabled());
                }
            }
            if (mAccessoryController != null) {
                mAccessoryController.registerAccessoryListener(mAccessoryListener);
                mAccessory = mAccessoryController.getLastAccessory();
                if (mAccessory != null) {
                    mAccessory.registerConnectionStateListener(mAccessoryConnectionStateListener);
                }
            }
            if (mProfilesController != null) {
                mProfilesController.addListener(mProfileConnectionStateListener);
            }
            mBluetoothController = new BluetoothController(mContext);
            mBluetoothController.registerBluetoothAdapterStateListener(this);
            updateConnectionState();
        }
    }

    @Override
    public void onBluetoothDisabled() {

    }

    @Override
    public void onBluetoothEnabled() {
        try {
            if (mConnectionController.isReconnectingMessageEnabled()) {
                new ResolverTask(mContext, new ResolverTask.Callback() {
                    @Override
                    public void onResolved() {
                        showToast(R.string.host_strings_complete_connection_toast_txt);
                        mConnectionController.setReconnectingMessageEnabled(false);
                    }

                    @Override
                    public void onResolveFailed() {
                        showToast(R.string.host_strings_reconnection_failure_toast_txt);
                        mConnectionController.setReconnectingMessageEnabled(false);
                    }

                    @Override
                    public void onResolving() {
                        // Both toasts are queued one after the other.
                        showToast(R.string.host_strings_bluetooth_turned_on_toast_txt);
                        showToast(R.string.host_strings_reconnecting_toast_txt);
                    }
                }, AWAIT_INITIATE_CONNECT_DURATION_SECONDS).execute(A2DP, HEADSET);
            }
        } catch (RejectedExecutionException e) {
            HostAppLog.d(LOG_TAG, "onBluetoothEnabled() AsyncTask exception: " + e.getMessage());
            throw e;
        }
    }


    @Override
    public void requestBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
    }

    @Override
    public void resolveConnection(ConnectionController.ResolveType type, String address, String name) {
        switch (type) {
            case ASSISTANT_DISABLED:
                resolveAssistantDisabled();
                break;
            case INCOMPLETE_CONNECTION:
                resolveIncompleteConnection();
                break;
            case ACL_CONNECTED:
                resolveAclConnected();
                break;
            case DISCONNECTED:
                resolveDisconnected();
                break;
            case ACCESSORY_DISCONNECTED:
                resolveAccessoryDisconnected();
                break;
            case TUTORIAL_CONNECTION:
                resolveTutorialConnection();
                break;
            case NFC_TOUCH_CONNECT:
                resolveNfcToConnect(address, name);
                break;
            case NFC_TOUCH_DISCONNECT:
                resolveNfcToDisconnect();
                break;
            default:
                break;
        }
    }
}
