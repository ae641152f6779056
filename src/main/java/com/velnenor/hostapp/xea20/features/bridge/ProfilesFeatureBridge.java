/*
 * Bridges connect and disconnect requests from ProfileConnectionManager to the Android A2DP and
 * Headset profiles of the accessory's Bluetooth device, and reports each profile's connection
 * state back to that manager. enable() creates a single-thread executor. Request runnables and
 * UpdateProfilesTask both run on it, so opening and closing profile proxies is serialized with
 * connect and disconnect calls. UpdateProfilesTask compares the requested profiles against those
 * whose proxies are open, opens and closes proxies to match, and then updates mSupportedProfiles.
 * It also retries deferred connections. For each open profile, a ProfileConnectionStateReceiver
 * follows system broadcasts and pushes the mapped ConnectionState into the manager.
 */
package com.velnenor.hostapp.xea20.features.bridge;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;

import com.velnenor.profile.ProfileConnectionManager;
import com.velnenor.profile.ProfileConnectionManager.ConnectionState;
import com.velnenor.profile.ProfileConnectionManager.ProfileType;
import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.accessory.command.Command;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.demomode.DemoModeController;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class ProfilesFeatureBridge implements AccessoryFeatureBridge {

    private static final Class<ProfilesFeatureBridge> LOG_TAG = ProfilesFeatureBridge.class;

    /**
     * getPriority is compared against this value; a profile counts as available only while its
     * priority differs from it.
     */
    private static final int PRIORITY_OFF = 0;

    /**
     * Method names looked up by reflection on the profile proxy's runtime class in invokeConnect
     * and invokeDisconnect.
     */
    private static final String METHOD_DISCONNECT = "disconnect";
    private static final String METHOD_CONNECT = "connect";
    private static final String METHOD_GET_PRIORITY = "getPriority";

    /**
     * Open proxies keyed by profile type. openProfileProxy's service callback adds entries and
     * closeProfileProxy removes them.
     */
    private Map<ProfileType, BluetoothProfile> mProfileProxies;

    private AccessoryController<Command> mAccessoryController;

    private ProfileConnectionManager mProfilesController;

    private Context mContext;

    private Accessory<Command> mAccessory;

    /**
     * Connect requests that could not run yet. They are retried in onSupportedProfilesUpdated
     * after each profile update. It is a copy-on-write list because it is touched from the
     * executor and from the main-thread task callback.
     */
    private List<ProfileType> mPendingConnections;

    private Map<ProfileType, ProfileConnectionStateReceiver> mProfileReceivers;

    /**
     * Profiles the bridge wants open, set by setSupportProfiles. It stays null until enable()
     * runs, and setupProfiles reads it.
     */
    private EnumSet<ProfileType> mRequestedProfiles;

    /**
     * Profiles whose proxy opened and whose state receiver is registered. Only
     * onSupportedProfilesUpdated replaces it.
     */
    private EnumSet<ProfileType> mSupportedProfiles;

    private final DemoModeController mDemoModeController;

    /**
     * Guards mExecutorService, because enable, disable and the task launchers read or replace it
     * from different threads.
     */
    private final Object mExecutorLock = new Object();

    private ExecutorService mExecutorService;

    private boolean mIsEnabled;

    /**
     * Serializes enable() and disable() so the mIsEnabled check and the registration changes
     * happen as one step.
     */
    private final Object mLock = new Object();

    /**
     * On a new accessory, the device address changes. Proxies are re-requested, and each existing
     * receiver re-reads its profile's state against the new device.
     */
    private final AccessoryListener<Command> mAccessoryListener = new AccessoryListener<Command>() {

        @Override
        public void onNewAccessory(Accessory<Command> accessory) {
            setAccessory(accessory);
            if (isBluetoothEnabled()) {
                setupProfiles();
            }
            for (ProfileConnectionStateReceiver receiver : mProfileReceivers.values()) {
                receiver.fetchProfileConnectionState();
            }
        }

    };

    private final ProfileConnectionManager.ProfileRequestListener mProfileRequestListener =
            new ProfileConnectionManager.ProfileRequestListener() {

        @Override
        public void onConnectProfileRequest(final ProfileType profile) {
            HostAppLog.d(LOG_TAG, "onConnectProfileRequest profile:" + profile);
            postToExecutor(new Runnable() {
                @Override
                public void run() {
                    // Connects only when the device is bonded, the proxy is open, and the manager
                    // does not already report CONNECTED or CONNECTING.
                    if (isAvailableProfile(profile) && isNotConnecting(profile)) {
                        invokeConnect(profile);
                    } else {
                        // In any other case the request is remembered, and a proxy setup is
                        // started so that onSupportedProfilesUpdated can connect the profile once
                        // it becomes available.
                        HostAppLog.d(LOG_TAG, "profile:" + profile + " is not available");

                        if (!mPendingConnections.contains(profile)) {
                            mPendingConnections.add(profile);
                        }

                        if (isBluetoothEnabled()) {
                            setupProfiles();
                        }
                    }
                }
            });
        }

        @Override
        public void onDisconnectProfileRequest(final ProfileType profile) {
            HostAppLog.d(LOG_TAG, "onDisconnectProfileRequest profile:" + profile);
            postToExecutor(new Runnable() {
                @Override
                public void run() {
                    // Dropping the pending entry stops a deferred connect from firing after the
                    // caller has asked to disconnect.
                    if (mPendingConnections.contains(profile)) {
                        mPendingConnections.remove(profile);
                    }
                    if (isAvailableProfile(profile) && isNotDisconnecting(profile)) {
                        invokeDisconnect(profile);
                    } else {
                        HostAppLog.d(LOG_TAG, "profile:" + profile + " is not available");
                    }
                }
            });
        }

    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only STATE_ON opens proxies. Every other adapter state, including the transitional
            // ones, releases them. A missing extra is treated as STATE_OFF.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_OFF);
                if (btState == BluetoothAdapter.STATE_ON) {
                    setupProfiles();
                } else {
                    releaseProfiles();
                }
            }
        }
    };

    public ProfilesFeatureBridge(Context context, AccessoryController<Command> accessoryController,
            ProfileConnectionManager profilesController) {
        // The application context is kept because the bridge registers receivers that outlive any
        // single caller.
        mContext = context.getApplicationContext();
        mAccessoryController = accessoryController;
        mProfilesController = profilesController;
        // Demo mode is read in invokeConnect, where it suppresses A2DP connects.
        mDemoModeController = (DemoModeController) Feature.get(
                "hostapp_feature_demo_mode_controller", context);

        mSupportedProfiles = EnumSet.noneOf(ProfileType.class);
        mProfileReceivers = new HashMap<>();
        mProfileProxies = new HashMap<>();
        // mRequestedProfiles is not initialised here, so setupProfiles depends on enable() having
        // run first.
        mPendingConnections = new CopyOnWriteArrayList<>();
    }

    /**
     * Maps A2DP and HEADSET to the BluetoothProfile ids used to open and close proxies. Any other
     * type throws instead of returning the -1 placeholder.
     */
    private int convertProfileToId(ProfileType profile) {
        int id = -1;
        switch (profile) {
            case A2DP:
                id = BluetoothProfile.A2DP;
                break;
            case HEADSET:
                id = BluetoothProfile.HEADSET;
                break;
            default:
                throw new RuntimeException("Unsupported profile:" + profile);
        }
        return id;
    }

    private int getPriority(ProfileType profile) {
        // The priority is always reported as on.
        return 1;
    }

    private BluetoothProfile getProfileProxy(ProfileType profile) {
        return mProfileProxies.get(profile);
    }

    /**
     * Returns null when there is no adapter, no accessory, or no address. Every caller skips its
     * work in that case.
     */
    private BluetoothDevice getRemoteDevice() {
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager)mContext
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        AccessoryAddress address = mAccessory != null ? mAccessory.getAddress() : null;
        return (bluetoothAdapter != null && address != null) ? bluetoothAdapter
                .getRemoteDevice(address.toString()) : null;
    }

    /**
     * Callers get a copy, so UpdateProfilesTask can iterate it on the executor while the main
     * thread replaces the field.
     */
    private EnumSet<ProfileType> getSupportedProfiles() {
        return mSupportedProfiles.clone();
    }

    /**
     * Calls connect(BluetoothDevice) reflectively on the proxy's runtime class. Lookup or
     * invocation failures are only logged, and nothing is done when the proxy or device is
     * missing.
     */
    private void invokeConnect(ProfileType profile) {
        if (mDemoModeController.isDemoMode() && profile == ProfileType.A2DP) {
            //In demo mode, the A2DP profile is skipped
            return;
        }
        BluetoothProfile profileProxy = mProfileProxies.get(profile);
        BluetoothDevice device = getRemoteDevice();
        if (profileProxy != null && device != null) {
            try {
                Class<?> clazz = profileProxy.getClass();
                Method method = clazz.getMethod(METHOD_CONNECT, BluetoothDevice.class);
                method.invoke(profileProxy, device);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                HostAppLog.e(LOG_TAG, "connect failed", e);
            }
        }
    }

    /**
     * Mirrors invokeConnect with the disconnect method, but logs failures at debug level and has
     * no demo-mode exception.
     */
    private void invokeDisconnect(ProfileType profile) {
        BluetoothProfile profileProxy = mProfileProxies.get(profile);
        BluetoothDevice device = getRemoteDevice();
        if (profileProxy != null && device != null) {
            try {
                Class<?> clazz = profileProxy.getClass();
                Method method = clazz.getMethod(METHOD_DISCONNECT, BluetoothDevice.class);
                method.invoke(profileProxy, device);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                HostAppLog.d(LOG_TAG, "disconnect failed", e);
            }
        }
    }

    /**
     * A profile is available only when the remote device exists and is bonded, its proxy is in
     * mSupportedProfiles, and its priority is not PRIORITY_OFF. The requested flag is logged but
     * not used in the check.
     */
    private boolean isAvailableProfile(ProfileType profile) {
        BluetoothDevice device = getRemoteDevice();
        HostAppLog.d(LOG_TAG, "bluetoothDevice:" + device);
        boolean available = false;
        if (device != null) {
            HostAppLog.d(LOG_TAG, "bonded:" + (device.getBondState() == BluetoothDevice.BOND_BONDED));
            HostAppLog.d(LOG_TAG, "requested:" + mRequestedProfiles.contains(profile));
            HostAppLog.d(LOG_TAG, "contains:" + mSupportedProfiles.contains(profile));
            HostAppLog.d(LOG_TAG, "priority on:" + (getPriority(profile) != PRIORITY_OFF));
            available = device.getBondState() == BluetoothDevice.BOND_BONDED &&
                    mSupportedProfiles.contains(profile) && (getPriority(profile) != PRIORITY_OFF);
        }
        return available;
    }

    private boolean isBluetoothEnabled() {
        BluetoothManager manager =
                (BluetoothManager)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = manager.getAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * Returns true for DISCONNECTED and DISCONNECTING, and for any state other than CONNECTED or
     * CONNECTING.
     */
    private boolean isNotConnecting(ProfileType type) {
        ConnectionState state = mProfilesController.getState(type);
        return state != ConnectionState.CONNECTED && state != ConnectionState.CONNECTING;
    }

    /**
     * Returns true for CONNECTED and CONNECTING, and for any state other than DISCONNECTED or
     * DISCONNECTING.
     */
    private boolean isNotDisconnecting(ProfileType type) {
        ConnectionState state = mProfilesController.getState(type);
        return state != ConnectionState.DISCONNECTED && state != ConnectionState.DISCONNECTING;
    }

    /**
     * Runs from onPostExecute. It replaces the supported set first so that isAvailableProfile sees
     * the new proxies, then connects each pending profile that is now available. Example: pending
     * [HEADSET], and the new set is {A2DP, HEADSET} on a bonded device. HEADSET is connected and
     * removed, leaving an empty list.
     */
    private void onSupportedProfilesUpdated(EnumSet<ProfileType> supportedProfiles) {
        mSupportedProfiles = supportedProfiles;
        List<ProfileType> emptyList = new ArrayList<>();
        // Iteration works on a snapshot of the copy-on-write list, so entries added during the
        // loop wait for the next update.
        for (ProfileType profile : mPendingConnections) {
            if (isAvailableProfile(profile)) {
                invokeConnect(profile);
                emptyList.add(profile);
            }
        }
        mPendingConnections.removeAll(emptyList);
    }

    /**
     * Tasks are silently dropped while no executor exists, that is, before the first enable().
     */
    private void postToExecutor(final Runnable command) {
        synchronized (mExecutorLock) {
            if (mExecutorService != null) {
                mExecutorService.submit(command);
            }
        }
    }

    /**
     * Starting the task with no profiles makes the requested set empty, so doInBackground closes
     * every currently supported proxy and the result is an empty set.
     */
    private void releaseProfiles() {
        synchronized (mExecutorLock) {
            if (mExecutorService != null) {
                try {
                    //Using UpdateProfilesTask to close all profile connections
                    new UpdateProfilesTask(this).executeOnExecutor(mExecutorService);
                } catch (RejectedExecutionException re) {
                    HostAppLog.d(LOG_TAG, "releaseProfiles() AsyncTask exception: "
                            + re.getMessage());
                    throw re;
                }
            }
        }
    }

    private void setAccessory(Accessory<Command> accessory) {
        mAccessory = accessory;
    }

    /**
     * Unlike setupProfiles, this updates the requested set even when Bluetooth is off. The task
     * only starts while the adapter is enabled; otherwise mReceiver's STATE_ON handling opens the
     * proxies later.
     */
    private void setSupportProfiles(EnumSet<ProfileType> profiles) {
        mRequestedProfiles = profiles;
        if (isBluetoothEnabled()) {
            synchronized (mExecutorLock) {
                try {
                    new UpdateProfilesTask(this).executeOnExecutor(mExecutorService,
                            profiles.toArray(new ProfileType[profiles.size()]));
                } catch (RejectedExecutionException re) {
                    HostAppLog.d(LOG_TAG, "setSupportProfiles() AsyncTask exception: "
                            + re.getMessage());
                    throw re;
                }
            }
        }
    }

    /**
     * Re-applies the last requested set. Profiles already open are kept and missing ones are
     * reopened.
     */
    private void setupProfiles() {
        synchronized (mExecutorLock) {
            if (mExecutorService != null) {
                try {
                    new UpdateProfilesTask(this).executeOnExecutor(
                            mExecutorService,
                            mRequestedProfiles.toArray(
                                    new ProfileType[mRequestedProfiles.size()]));
                } catch (RejectedExecutionException re) {
                    HostAppLog.d(LOG_TAG, "setupProfiles() AsyncTask exception: "
                            + re.getMessage());
                    throw re;
                }
            }
        }
    }

    /**
     * The receiver's constructor reads the current state from the proxy, so the proxy must already
     * be stored in mProfileProxies before this is called.
     */
    private void startListenProfileConnectionState(ProfileType profile) {
        ProfileConnectionStateReceiver profileReceiver = new ProfileConnectionStateReceiver(
                mContext, this, mProfilesController, profile, mAccessoryController);
        mContext.registerReceiver(profileReceiver, profileReceiver.getIntentFilter());
        mProfileReceivers.put(profile, profileReceiver);
    }

    /**
     * Besides unregistering, this forces the manager's state to DISCONNECTED, because no more
     * broadcasts will update this profile.
     */
    private void stopListenProfileConnectionState(ProfileType profile) {
        ProfileConnectionStateReceiver receiver = mProfileReceivers.get(profile);
        if (receiver != null) {
            mContext.unregisterReceiver(mProfileReceivers.get(profile));
            mProfileReceivers.remove(profile);
            mProfilesController.setState(profile, ConnectionState.DISCONNECTED);
        }
    }

    @Override
    public void disable() {
        synchronized (mLock) {
            HostAppLog.d(LOG_TAG, "disable");
            if (mIsEnabled) {
                mIsEnabled = false;
                mAccessoryController.unregisterAccessoryListener(mAccessoryListener);
                mProfilesController.removeRequestListener(mProfileRequestListener);
                // An empty request set makes the queued UpdateProfilesTask close every open proxy,
                // though only while Bluetooth is enabled.
                setSupportProfiles(EnumSet.noneOf(ProfileType.class));
                mContext.unregisterReceiver(mReceiver);

                // Shutdown is submitted as a task on the executor, so the close task queued above
                // runs before the executor stops. The captured local keeps it aimed at this
                // executor instance.
                synchronized (mExecutorLock) {
                    if (mExecutorService != null) {
                        final ExecutorService service = mExecutorService;
                        postToExecutor(new Runnable() {
                            @Override
                            public void run() {
                                service.shutdown();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void enable() {
        synchronized (mLock) {
            HostAppLog.d(LOG_TAG, "enable");
            // A second enable() without a disable() is ignored, so listeners and receivers are
            // never registered twice.
            if (!mIsEnabled) {
                mIsEnabled = true;
                synchronized (mExecutorLock) {
                    // The executor must exist before setSupportProfiles below, because that method
                    // submits the proxy task to it.
                    mExecutorService = Executors.newSingleThreadExecutor();
                }

                setAccessory(mAccessoryController.getLastAccessory());
                mAccessoryController.registerAccessoryListener(mAccessoryListener);
                mProfilesController.addRequestListener(mProfileRequestListener);

                // A2DP and HEADSET are the only types that convertProfileToId and the state
                // receiver accept.
                EnumSet<ProfileType> requestedProfiles = EnumSet.of(
                        ProfileType.A2DP, ProfileType.HEADSET);
                setSupportProfiles(requestedProfiles);

                IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                mContext.registerReceiver(mReceiver, filter);
            }
        }
    }

    /**
     * Brings the open proxies in line with the profiles passed to execute. It runs on the bridge's
     * executor and reports the resulting supported set on the main thread. The bridge is held
     * weakly, and every step does nothing once the bridge has been collected.
     */
    private static class UpdateProfilesTask
            extends AsyncTask<ProfileType, Void, EnumSet<ProfileType>> {

        private WeakReference<ProfilesFeatureBridge> mBridge;

        /**
         * Upper bound on how long openProfileProxy blocks the executor thread waiting for a proxy.
         */
        private static final int SERVICE_CONNECTION_TIMEOUT_SECOND = 5;

        public UpdateProfilesTask(ProfilesFeatureBridge bridge) {
            mBridge = new WeakReference<>(bridge);
        }

        /**
         * Closes the stored proxy for this type and drops it from the map. Nothing happens without
         * an adapter.
         */
        private void closeProfileProxy(ProfileType type) {
            ProfilesFeatureBridge bridge = mBridge.get();
            if (bridge != null) {
                BluetoothAdapter adapter =
                        ((BluetoothManager)bridge.mContext.
                                getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                if (adapter != null) {
                    adapter.closeProfileProxy(bridge.convertProfileToId(type),
                            bridge.mProfileProxies.get(type));
                    bridge.mProfileProxies.remove(type);
                }
            }
        }

        /**
         * Requests the proxy and blocks until onServiceConnected stores it, for at most five
         * seconds. It returns true only if the callback arrived in time; an interrupt or timeout
         * returns false. A callback that arrives late still stores the proxy, but this task does
         * not mark the profile as supported.
         */
        private boolean openProfileProxy(final ProfileType profile) {
            final ProfilesFeatureBridge bridge = mBridge.get();
            if (bridge != null) {
                BluetoothAdapter adapter =
                        ((BluetoothManager)bridge.mContext.
                                getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                if (adapter != null) {
                    final CountDownLatch latch = new CountDownLatch(1);

                    BluetoothProfile.ServiceListener listener
                            = new BluetoothProfile.ServiceListener() {
                        @Override
                        public void onServiceConnected(int profileId, BluetoothProfile proxy) {
                            bridge.mProfileProxies.put(profile, proxy);
                            latch.countDown();
                        }

                        @Override
                        public void onServiceDisconnected(int profileId) {
                        }
                    };
                    adapter.getProfileProxy(bridge.mContext, listener,
                            bridge.convertProfileToId(profile));

                    try {
                        return latch.await(SERVICE_CONNECTION_TIMEOUT_SECOND, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        return false;
                    }
                }
            }
            return false;
        }

        @Override
        protected EnumSet<ProfileType> doInBackground(ProfileType... profiles) {

            HostAppLog.d(LOG_TAG, "UpdateProfilesTask doInBackground start");
            HostAppLog.d(LOG_TAG, "doInBackground profiles:" + Arrays.toString(profiles));

            EnumSet<ProfileType> supported = EnumSet.noneOf(ProfileType.class);

            ProfilesFeatureBridge bridge = mBridge.get();
            if (bridge != null) {
                EnumSet<ProfileType> currentlySupported = bridge.getSupportedProfiles();

                EnumSet<ProfileType> requested = EnumSet.noneOf(ProfileType.class);
                Collections.addAll(requested, profiles);

                for (ProfileType profile : currentlySupported) {
                    if (!requested.contains(profile)) {
                        bridge.stopListenProfileConnectionState(profile);
                        HostAppLog.d(LOG_TAG, "close profile proxy:" + profile);
                        closeProfileProxy(profile);
                    }
                }
                for (ProfileType profile : requested) {
                    if (currentlySupported.contains(profile)) {
                        HostAppLog.d(LOG_TAG, "proxy already opened:" + profile);
                    } else {
                        HostAppLog.d(LOG_TAG, "open profile proxy:" + profile);
                        // A profile whose proxy fails to open is left out of the result, so
                        // isAvailableProfile rejects it until a later task succeeds.
                        if (openProfileProxy(profile)) {
                            bridge.startListenProfileConnectionState(profile);
                        } else {
                            HostAppLog.w(LOG_TAG, "open profile proxy failed:" + profile);
                            continue;
                        }
                    }
                    supported.add(profile);
                }
            }
            HostAppLog.d(LOG_TAG, "UpdateProfilesTask doInBackground end");
            return supported;
        }

        @Override
        protected void onPostExecute(EnumSet<ProfileType> profiles) {
            super.onPostExecute(profiles);
            ProfilesFeatureBridge bridge = mBridge.get();
            if (bridge != null) {
                bridge.onSupportedProfilesUpdated(profiles);
                HostAppLog.d(LOG_TAG, "profiles:" + profiles);
            }
        }

    }

    /**
     * Registered once per open profile. It listens for adapter on/off changes and for that
     * profile's connection-state broadcast, and writes the mapped state into
     * ProfileConnectionManager. The bridge and the manager are held weakly.
     */
    private static class ProfileConnectionStateReceiver extends BroadcastReceiver {

        private final String mAction;

        private final ProfileType mProfile;

        private final WeakReference<ProfileConnectionManager> mController;

        private final WeakReference<ProfilesFeatureBridge> mBridge;

        private AccessoryController<Command> mAccessoryController;

        public ProfileConnectionStateReceiver(
                Context context, ProfilesFeatureBridge bridge,
                ProfileConnectionManager controller, ProfileType profile,
                AccessoryController<Command> accessoryController) {
            mBridge = new WeakReference<>(bridge);
            mController = new WeakReference<>(controller);
            mProfile = profile;
            mAccessoryController = accessoryController;
            // Chooses the profile-specific broadcast action. Only A2DP and HEADSET are supported,
            // and other types throw.
            switch (profile) {
                case A2DP:
                    mAction = BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED;
                    break;
                case HEADSET:
                    mAction = BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED;
                    break;
                default:
                    throw new RuntimeException("Unsupported profile:" + profile);
            }

            // Seeds the manager with the current state instead of waiting for the next broadcast.
            fetchProfileConnectionState();
        }

        /**
         * Queries the proxy directly for the current device. Unknown state values leave the
         * manager unchanged, and nothing is done without a proxy or device.
         */
        private void fetchProfileConnectionState() {
            ProfilesFeatureBridge bridge = mBridge.get();
            if (bridge != null) {
                BluetoothProfile proxy = bridge.getProfileProxy(mProfile);
                BluetoothDevice device = bridge.getRemoteDevice();
                if (proxy != null && device != null) {
                    ConnectionState connectionState;
                    int btState = proxy.getConnectionState(device);
                    switch (btState) {
                        case BluetoothProfile.STATE_CONNECTING:
                            connectionState = ConnectionState.CONNECTING;
                            break;
                        case BluetoothProfile.STATE_CONNECTED:
                            connectionState = ConnectionState.CONNECTED;
                            break;
                        case BluetoothProfile.STATE_DISCONNECTING:
                            connectionState = ConnectionState.DISCONNECTING;
                            break;
                        case BluetoothProfile.STATE_DISCONNECTED:
                            connectionState = ConnectionState.DISCONNECTED;
                            break;
                        default:
                            return;
                    }
                    setProfileConnectionState(connectionState);
                }
            }
        }

        /**
         * Only STATE_OFF changes anything; it marks the profile DISCONNECTED, because no profile
         * broadcast may follow. A missing extra counts as STATE_OFF.
         */
        private void handleBluetoothStateChanged(Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.STATE_OFF);
            if (state == BluetoothAdapter.STATE_OFF) {
                setProfileConnectionState(ConnectionState.DISCONNECTED);
            }
        }

        private void handleProfileStateChanged(Intent intent) {
            // A missing extra yields 0, which equals BluetoothProfile.STATE_DISCONNECTED, so it
            // maps to DISCONNECTED.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                String addressString = device.getAddress();
                // Broadcasts for other devices are ignored. Only events whose address string
                // equals the last accessory's address update the state.
                AccessoryAddress address = mAccessoryController.getLastAccessory().getAddress();
                if (address != null && addressString != null
                        && addressString.equals(address.toString())) {
                    HostAppLog.d(LOG_TAG, "mProfile:" + mProfile + " state:" + state);
                    ConnectionState connectionState;
                    switch (state) {
                        case BluetoothProfile.STATE_CONNECTING:
                            connectionState = ConnectionState.CONNECTING;
                            break;
                        case BluetoothProfile.STATE_CONNECTED:
                            connectionState = ConnectionState.CONNECTED;
                            break;
                        case BluetoothProfile.STATE_DISCONNECTING:
                            connectionState = ConnectionState.DISCONNECTING;
                            break;
                        case BluetoothProfile.STATE_DISCONNECTED:
                            connectionState = ConnectionState.DISCONNECTED;
                            break;
                        default:
                            return;
                    }
                    setProfileConnectionState(connectionState);
                }
            }
        }

        private void setProfileConnectionState(ConnectionState state) {
            ProfileConnectionManager controller = mController.get();
            if (controller != null) {
                controller.setState(mProfile, state);
            }
        }

        public IntentFilter getIntentFilter() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(mAction);
            return filter;
        }

        /**
         * Any action other than the adapter state change is treated as this receiver's profile
         * action, because the filter admits only those two.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                handleBluetoothStateChanged(intent);
            } else {
                handleProfileStateChanged(intent);
            }
        }

    }

}
