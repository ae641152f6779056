/*
 * Drives the accessory-connection step of onboarding. On each resume it checks location permission
 * and Bluetooth, then tries to reach an accessory in one of three ways: reconnect to the stored
 * last accessory, cycle through bonded devices whose names appear in the configured device_names
 * array, or run Bluetooth discovery. Three handlers carry the timed steps: one swaps tutorial
 * fragments after 10 s, one re-runs the scan check every 5 s, and one polls a bonded device's
 * connect attempt each second up to ten times. A broadcast receiver feeds discovery results and
 * adapter state into this loop. A connection-state listener shows the connected page once the last
 * accessory reports connected, or goes back to the take-out page on disconnect. From the connected
 * page, the next button or image leaves for the first-page activity or the wearing tutorial,
 * depending on tutorial progress.
 */
package com.velnenor.hostapp.xea20.activities;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.accessory.connection.Xea20AccessoryService;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.ConnectedFragment;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.ConnectionPressMainKeyFragment;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.ConnectionSearchingFragment;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.ConnectionTakeOutFragment;
import com.velnenor.hostapp.xea20.activities.fragments.tutorial.ConnectionTipsClickListener;
import com.velnenor.hostapp.xea20.configuration.ConfigurationController;
import com.velnenor.hostapp.xea20.connection.ConnectionController;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;
import com.velnenor.hostapp.xea20.util.PermissionUtil;
import com.velnenor.profile.ProfileConnectionManager;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point for onboarding xea20
 */
public class OnboardingActivity extends TutorialBaseActivity implements ConnectionTipsClickListener {

    private static final Class<OnboardingActivity> LOG_TAG = OnboardingActivity.class;
    /**
     * Filled by the static block below according to API level. The REQUEST set is what gets asked
     * for; the REQUIRED set is what checkLocationPermission and onRequestPermissionsResult test.
     */
    private static String[] LOCATION_PERMISSIONS_REQUEST;
    private static String[] LOCATION_PERMISSIONS_REQUIRED;

    /**
     * The time interval between user input and automatic fragment change is set to 10 sec.
     */
    private static final long PAIRING_FRAGMENT_INTERVAL = 10000;
    /**
     * The time interval between scan is set to 5 sec.
     */
    private static final long DEVICE_CONNECTING_TIMEOUT = 5000;
    /**
     * The time interval between bonded device connecting process is set to 1 sec.
     */
    private static final long BONDED_DEVICE_CHECK_INTERVAL = 1000;
    /**
     * The time count of bonded device connecting process is set to 10.
     */
    private static final long BONDED_DEVICE_CHECK_COUNT = 10;

    /**
     * The flag whether this activity is visible or not
     */
    private boolean mIsVisible = false;
    /**
     * True between registerBluetoothActionReceiver and unregisterBluetoothActionReceiver, so both
     * can be called repeatedly without registering twice or unregistering a receiver that is not
     * registered.
     */
    private boolean mIsRegisteredBluetoothAction;
    /**
     * Set when discovery reports a device with a matching name. While it is true, startScan does
     * nothing and the discovery-finished broadcast does not restart discovery. The rescan paths
     * and onPause clear it.
     */
    private boolean mIsDeviceFound;
    /**
     * Lets startProcess ask to enable Bluetooth once. If the adapter is still off on the next
     * pass, the flag is reset and the activity returns to the welcome screen instead of asking
     * again.
     */
    private boolean mHasAskedToEnableBluetooth;
    /**
     * Created in onCreate on the main looper. mFragmentChangeHandler delays the switch to the
     * searching page, mDeviceScanningHandler delays mDeviceRescanningRunnable, and
     * mDeviceConnectHandler delays mBondedDeviceCheckRunnable. onPause and showConnectedFragment
     * clear all three.
     */
    private Handler mFragmentChangeHandler;
    private Handler mDeviceScanningHandler;
    private Handler mDeviceConnectHandler;
    private BluetoothAdapter mBluetoothAdapter;
    private ConnectionController mConnectionController;
    /**
     * Accessory names from R.array.device_names. Discovered and bonded devices count as candidates
     * only when their name is in this list.
     */
    private List<String> mDeviceNames;
    private ProfileConnectionManager mProfilesController;
    /**
     * Number of one-second polls spent on the current bonded device. startBondedDeviceConnectCheck
     * resets it; when it reaches BONDED_DEVICE_CHECK_COUNT the next bonded device is tried.
     */
    private int mBondedDeviceConnectCheckCounter = 0;
    /**
     * Bonded candidates not yet tried, taken from the front by getNextBondedDevice.
     * startCheckBondedDevices clears and refills it.
     */
    private CopyOnWriteArrayList<BluetoothDevice> mCheckDevices = new CopyOnWriteArrayList<>();
    /**
     * Address last passed to connectToDevice. mDeviceRescanningRunnable prefers it over the stored
     * last accessory address when it reconnects.
     */
    private String mConnectingDeviceAddress = null;

    /**
     * Listens for discovered devices, the end of discovery and Bluetooth state changes.
     */
    private final BroadcastReceiver mBluetoothActionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = null;
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }
                HostAppLog.d(LOG_TAG, device.getName() + "\n"
                        + device.getAddress());
                // A name match starts a connect, stops discovery and schedules
                // mDeviceRescanningRunnable 5 s later to see whether the connect produced a bond.
                if (mDeviceNames.contains(device.getName())) {
                    HostAppLog.d(LOG_TAG, "mBluetoothActionReceiver device found:"
                            + device.getAddress());
                    // Set before stopScan so that the discovery-finished broadcast which follows a
                    // cancelled discovery does not restart scanning.
                    mIsDeviceFound = true;
                    connectToDevice(device.getAddress());
                    stopScan();
                    mDeviceScanningHandler.postDelayed(mDeviceRescanningRunnable,
                            DEVICE_CONNECTING_TIMEOUT);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Discovery ended with no match, so it starts again. Discovery keeps looping until
                // a device is found, an accessory connects, or onPause unregisters this receiver.
                if (mIsDeviceFound) {
                    return;
                }
                startScan();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra is read as STATE_OFF. Only OFF and ON are handled; transitional
                // states are ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_OFF);
                switch (state) {
                    // Turning Bluetooth off prompts again and marks the prompt as shown. If the
                    // adapter stays off, the next startProcess sends the user back to the welcome
                    // screen.
                    case BluetoothAdapter.STATE_OFF:
                        requestEnableBluetooth();
                        mHasAskedToEnableBluetooth = true;
                        break;
                    // Bluetooth back on resumes discovery. startScan still returns early if a
                    // device was already found or an accessory is connected.
                    case BluetoothAdapter.STATE_ON:
                        startScan();
                        break;

                }
            }
        }
    };

    /**
     * Code returned by PermissionUtil.requestPermissions. onRequestPermissionsResult ignores
     * results whose code differs; the value is 0 until the first request.
     */
    private int mLocationPermissionRequestCode = 0;

    /**
     * This flag is set to {@code true} once the process has started.
     */
    private boolean mIsStarted = false;
    /**
     * The two flags are set while the rationale dialog or the go-to-settings dialog is up, so
     * startRequestPermission does not stack another dialog or request on top, for example when
     * onResume runs again.
     */
    private boolean mIsPermissionRationaleShowing = false;
    private boolean mIsPermissionRequireShowing = false;
    /**
     * Once the tutorial is recorded as completed, SetupState is no longer touched by resume,
     * pause, back or page changes.
     */
    private TutorialSettingsManager mTutorialSettingsManager;

    static {
        // Chosen once at class load. On API 29 and above both coarse and fine location are
        // requested and must be granted; below that, coarse alone is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            LOCATION_PERMISSIONS_REQUEST = new String[] {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            LOCATION_PERMISSIONS_REQUIRED = new String[] {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
        } else {
            LOCATION_PERMISSIONS_REQUEST = new String[] {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            };
            LOCATION_PERMISSIONS_REQUIRED = new String[] {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            };
        }
    }

    /**
     * Only the DISCONNECTED state counts. Any other state of the connection controller blocks
     * startScan and showSearchingFragmentDelayed.
     */
    private boolean isDisconnected() {
        ConnectionController.ConnectionState connectionState = mConnectionController
                .getConnectionState();
        return (connectionState == ConnectionController.ConnectionState.DISCONNECTED) ? true : false;
    }

    /**
     * Fragment swaps through showTargetFragment need the activity to be visible and must not
     * replace the connected page. mIsVisible is cleared in onSaveInstanceState, so no transaction
     * is committed after state is saved.
     */
    private boolean isFragmentTransactionOk() {
        if (mIsVisible && !isConnectedPageShowing()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Connects to the last accessory if it is bonded, otherwise scans again.
     */
    private final Runnable mDeviceRescanningRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs DEVICE_CONNECTING_TIMEOUT (5 s) after a discovery match or a failed bonded
            // cycle. If the last accessory is now bonded, it asks for headset and A2DP connections
            // and starts one-second polling for that address. Otherwise it clears the found flag,
            // restarts discovery and re-arms itself, so the check repeats every 5 s until a bond
            // appears.
            if (isLastAccessoryBonded()) {
                HostAppLog.d(LOG_TAG, "mDeviceRescanningRunnable isBonded: true");
                mProfilesController.notifyConnectRequest(ProfileConnectionManager.ProfileType.HEADSET);
                mProfilesController.notifyConnectRequest(ProfileConnectionManager.ProfileType.A2DP);
                startBondedDeviceConnectCheck(
                        mConnectingDeviceAddress != null
                                ? mConnectingDeviceAddress
                                : getLastAccessoryAddress());
            } else {
                HostAppLog.d(LOG_TAG, "mDeviceRescanningRunnable isLastAccessoryBonded: false");
                mIsDeviceFound = false;
                startScan();
                mDeviceScanningHandler.postDelayed(mDeviceRescanningRunnable,
                        DEVICE_CONNECTING_TIMEOUT);
            }
        }
    };


    /**
     * Stops scanning and shows the connected page.
     */
    private final Runnable mBtProfileConnectedRunnable = new Runnable() {
        @Override
        public void run() {
            // Discovery is stopped even when showConnectedFragment returns early because the
            // activity is not visible.
            stopScan();
            showConnectedFragment();
        }
    };

    /**
     * Polls once per BONDED_DEVICE_CHECK_INTERVAL whether the last accessory is connected, and
     * repeats the headset and A2DP requests on each failed poll. After BONDED_DEVICE_CHECK_COUNT
     * failed polls (about 10 s), it moves to the next queued bonded device. When the queue is
     * empty, it falls back to discovery with the 5 s rescan loop. On success it just stops; the
     * connection-state listener shows the connected page.
     */
    private final Runnable mBondedDeviceCheckRunnable = new Runnable() {

        @Override
        public void run() {
            HostAppLog.d(LOG_TAG, "mBondedDeviceCheckRunnable run");
            // Nothing is re-posted once connected, which ends the poll loop.
            if (isLastAccessoryConnected()) {
                return;
            }
            mProfilesController.notifyConnectRequest(ProfileConnectionManager.ProfileType.HEADSET);
            mProfilesController.notifyConnectRequest(ProfileConnectionManager.ProfileType.A2DP);
            mBondedDeviceConnectCheckCounter++;
            HostAppLog.d(LOG_TAG, "mBondedDeviceCheckRunnable isLastAccessoryConnected: false cnt:"
                    + mBondedDeviceConnectCheckCounter);
            // Example: the counter starts at 0 after a reset. Polls 1 to 9 re-post for another
            // second, and the tenth poll gives 10 >= 10, so the device is abandoned.
            if (mBondedDeviceConnectCheckCounter >= BONDED_DEVICE_CHECK_COUNT) {
                BluetoothDevice device = getNextBondedDevice();
                if (device != null) {
                    startBondedDeviceConnectCheck(device.getAddress());
                } else {
                    HostAppLog.d(LOG_TAG,
                            "mBondedDeviceCheckRunnable All bonded devices were checked. Start scanning");
                    mIsDeviceFound = false;
                    startScan();
                    mDeviceScanningHandler.postDelayed(mDeviceRescanningRunnable,
                            DEVICE_CONNECTING_TIMEOUT);
                }
            } else {
                postBondedDeviceConnectCheck();
            }
        }
    };

    /**
     * Any back-stack change, such as popping back from the tips page to the take-out page, re-arms
     * the 10 s timer to the searching page. showSearchingFragmentDelayed itself checks that the
     * take-out page is on top and nothing is connected. The listener is added in startProcess and
     * removed in onPause.
     */
    private final FragmentManager.OnBackStackChangedListener mBackStackChangedListener =
            new FragmentManager.OnBackStackChangedListener() {

        @Override
        public void onBackStackChanged() {
            FragmentManager fragmentManager = getFragmentManager();
            int backEntryCount = fragmentManager.getBackStackEntryCount();
            HostAppLog.d(LOG_TAG, "onBackStackChanged, size: %d", backEntryCount);
            showSearchingFragmentDelayed();
        }

    };

    private final ConnectionController.ConnectionStateChangeListener mConnectionStateChangeListener =
            new ConnectionController.ConnectionStateChangeListener() {

        @Override
        public void onConnectionStateChange(ConnectionController.ConnectionState previousState,
                                            ConnectionController.ConnectionState newState) {
            HostAppLog.d(LOG_TAG, "Bt connection state changed to " + newState);
            // A disconnect while the connected page is up goes back to the take-out page with the
            // back stack cleared. A non-disconnected transition with the accessory connected runs
            // the connected handler on the UI thread, which stops discovery and shows the
            // connected page if the activity is visible.
            if (newState == ConnectionController.ConnectionState.DISCONNECTED
                    && isConnectedPageShowing()) {
                showTargetFragment(null, new ConnectionTakeOutFragment());
            } else if (newState != ConnectionController.ConnectionState.DISCONNECTED
                    && isLastAccessoryConnected()) {
                runOnUiThread(mBtProfileConnectedRunnable);
            }
        }
    };

    /**
     * Clearing the task leaves the welcome screen as the only activity; callers still finish this
     * one explicitly.
     */
    private void backToStartPage() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private boolean checkLocationPermission() {
        return PermissionUtil.hasPermissions(this, LOCATION_PERMISSIONS_REQUIRED);
    }

    /**
     * attempt a connect/reconnect.
     */
    private void connectToDevice(String deviceAddress) {
        HostAppLog.d(LOG_TAG, "connectToDevice: " + deviceAddress);
        HostAppLog.d(LOG_TAG, "start Xea20AccessoryService with CONNECTION_INTENT");
        mConnectingDeviceAddress = deviceAddress;
        Intent intent = new Intent(this, Xea20AccessoryService.class);
        intent.setAction("com.velnenor.hostapp.xea20.CONNECTION_INTENT");
        intent.putExtra("extra_device_address", deviceAddress);
        startService(intent);
    }

    /**
     * Returns an empty string when the last accessory has no address. Callers pass that string to
     * connectToDevice unchanged.
     */
    private String getLastAccessoryAddress() {
        AccessoryController accessoryController = (AccessoryController)Feature
                .get("hdl_feature_accessory", this);
        AccessoryAddress accessoryAddress = accessoryController.getLastAccessory().getAddress();
        if (null == accessoryAddress) {
            return "";
        } else {
            return accessoryAddress.toString();
        }
    }

    /**
     * Removes and returns the head of the queue, or null when the queue is empty. Each bonded
     * candidate is therefore tried at most once per startCheckBondedDevices call.
     */
    private BluetoothDevice getNextBondedDevice() {
        if (mCheckDevices.size() <= 0) {
            return null;
        }
        BluetoothDevice device = mCheckDevices.remove(0);
        return device;
    }

    /**
     * Looks only at the fragment currently held in R.id.fullscreen_content, not at the back stack.
     */
    private boolean isConnectedPageShowing() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fullscreen_content);
        return (fragment instanceof ConnectedFragment) ? true : false;
    }

    private boolean isLastAccessoryConnected() {
        AccessoryController accessoryController = (AccessoryController)Feature
                .get("hdl_feature_accessory", this);
        return accessoryController.getLastAccessory().isConnected();
    }

    private boolean isTakeOutPageShowing() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fullscreen_content);
        return (fragment instanceof ConnectionTakeOutFragment) ? true : false;
    }

    /**
     * mBondedDeviceCheckRunnable is posted only here, and pending work is cleared first, so at
     * most one poll is scheduled. Restarting the check for another device cancels the previous
     * device's pending poll.
     */
    private void postBondedDeviceConnectCheck() {
        mDeviceConnectHandler.removeCallbacksAndMessages(null);
        mDeviceConnectHandler.postDelayed(mBondedDeviceCheckRunnable, BONDED_DEVICE_CHECK_INTERVAL);
    }

    private void registerBluetoothActionReceiver() {
        if (mIsRegisteredBluetoothAction) {
            return;
        }
        // These are exactly the three actions handled by mBluetoothActionReceiver.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBluetoothActionReceiver, filter);
        mIsRegisteredBluetoothAction = true;
    }

    private void requestLocationPermission() {
        mLocationPermissionRequestCode = PermissionUtil.requestPermissions(this,
                LOCATION_PERMISSIONS_REQUEST);
    }

    /**
     * Does nothing once the tutorial is completed. Before that, true marks setup as to be
     * continued and false clears the mark.
     */
    private void setShouldContinueSetupIfNeeded(boolean shouldContinue) {
        if (mTutorialSettingsManager.isTutorialProgressCompleted()) {
            return;
        }
        SetupState setupState = SetupState.getInstance(this);
        setupState.setShouldContinueSetup(shouldContinue);
    }

    /**
     * Returns early when the activity is not visible. Otherwise it cancels every pending timer
     * (searching-page switch, rescan, bonded poll) so none can replace the connected page or
     * restart a connect. It then empties the back stack and shows the connected page without
     * adding it to the stack.
     */
    private void showConnectedFragment() {
        if (!mIsVisible) {
            return;
        }
        mFragmentChangeHandler.removeCallbacksAndMessages(null);
        mDeviceScanningHandler.removeCallbacksAndMessages(null);
        mDeviceConnectHandler.removeCallbacksAndMessages(null);

        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        replaceFragment(false, R.id.fullscreen_content, new ConnectedFragment());
    }


    /**
     * Rationale dialog. Its only button issues the system permission request and clears the
     * showing flag.
     */
    private void showLocationPermissionDialog() {
        mIsPermissionRationaleShowing = true;
        View view = View.inflate(this, R.layout.layout_location_permission_dialog, null);
        String appName = getString(R.string.app_name);
        String title = getString(R.string.host_strings_permission_dialog_title_permission_txt, appName);

        String reason = getString(R.string.host_strings_permission_dialog_message_1_txt, appName);
        ((TextView) view.findViewById(R.id.requires_following)).setText(reason);

        String content = getString(R.string.host_strings_location_permission_desc_txt, appName);
        ((TextView) view.findViewById(R.id.location_desc)).setText(content);

        new MaterialAlertDialog.Builder(this)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestLocationPermission();
                        mIsPermissionRationaleShowing = false;
                    }
                })
                .create().show();

    }


    /**
     * Shown when the required permissions are still missing after a request. Continue opens the
     * app info screen, and onResume checks again when the user returns. Cancel clears the flag and
     * runs startRequestPermission again, which may show the rationale or ask the system directly.
     */
    private void showRequirePermissionDialog() {
        mIsPermissionRequireShowing = true;
        View view = View.inflate(this, R.layout.layout_require_permission_dialog, null);
        String appName = getString(R.string.app_name);
        String title = getString(R.string.host_strings_permission_dialog_title_continue_txt, appName);

        ((TextView)view.findViewById(R.id.permission_title)).setText(getText(R.string.host_strings_location_permission_txt));

        String content = getString(R.string.host_strings_location_permission_desc_txt, appName);
        // The second description line is appended after a newline to the text also used by the
        // rationale dialog.
        content += "\n" + getString(R.string.host_strings_location_permission_desc_2_txt);

        ((TextView)view.findViewById(R.id.permission_action)).setText(content);

        new MaterialAlertDialog.Builder(this)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(R.string.host_strings_continue_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtil.gotoAppInfo(OnboardingActivity.this);
                        mIsPermissionRequireShowing = false;
                    }
                })
                .setNegativeButton(R.string.host_strings_cancel_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIsPermissionRequireShowing = false;
                        startRequestPermission();
                    }
                })
                .create().show();

    }


    /**
     * Arms a single PAIRING_FRAGMENT_INTERVAL (10 s) timer that moves from the take-out page to
     * the searching page. It runs only while disconnected with the take-out page on top. Any
     * pending switch is cancelled first, so each call restarts the 10 s. When the timer fires,
     * showTargetFragment checks visibility again and pushes the searching page onto the back
     * stack.
     */
    private void showSearchingFragmentDelayed() {
        if (!isDisconnected()) {
            return;
        }
        if (!isTakeOutPageShowing()) {
            return;
        }
        mFragmentChangeHandler.removeCallbacksAndMessages(null);
        mFragmentChangeHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showTargetFragment(ConnectionSearchingFragment.BACK_STACK_NAME,
                        new ConnectionSearchingFragment());
            }

        }, PAIRING_FRAGMENT_INTERVAL);
    }

    /**
     * A non-null name adds the transaction to the back stack under that name. A null name first
     * empties the stack so the new fragment becomes the root. Nothing happens when
     * isFragmentTransactionOk is false.
     */
    private void showTargetFragment(String name, Fragment fragment) {
        if (!isFragmentTransactionOk()) {
            return;
        }
        boolean addToBackStack = (name != null);
        if (!addToBackStack) {
            FragmentManager fm = getFragmentManager();
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        replaceFragment(addToBackStack, name, R.id.fullscreen_content, fragment);
    }

    /**
     * Starts the connect, resets the poll counter, and schedules the first poll one second later.
     * The reset must come before the post because each poll increments the counter.
     */
    private void startBondedDeviceConnectCheck(String address) {
        HostAppLog.d(LOG_TAG, "startBondedDeviceConnectCheck: " + address);
        connectToDevice(address);
        mBondedDeviceConnectCheckCounter = 0;
        postBondedDeviceConnectCheck();
    }

    /**
     * Rebuilds the candidate queue from bonded devices whose names are configured, treating a null
     * set as empty, and starts checking the first one. Returns true when a check started and false
     * when no bonded device matched, so the caller falls back to scanning.
     */
    private boolean startCheckBondedDevices() {
        HostAppLog.d(LOG_TAG, "startCheckBondedDevices");
        mCheckDevices.clear();
        Set<BluetoothDevice> btDevices = mBluetoothAdapter.getBondedDevices();
        if (btDevices != null) {
            for (BluetoothDevice btDevice : btDevices) {
                if (mDeviceNames.contains(btDevice.getName())) {
                    HostAppLog.d(LOG_TAG, "startCheckBondedDevices bonded device:"
                            + btDevice.getAddress());
                    mCheckDevices.add(btDevice);
                }
            }
        }
        BluetoothDevice device = getNextBondedDevice();
        if (device != null) {
            startBondedDeviceConnectCheck(device.getAddress());
            return true;
        }
        return false;
    }

    /**
     * Start the next activity when the process is complete.
     */
    private void startFirstPage() {
        HostAppLog.d(LOG_TAG, "Starting first page activity");
        setShouldContinueSetupIfNeeded(false);
        startActivity(new Intent(this, Xea20FirstPageActivity.class));
        finish();
    }

    /**
     * isFinishing stops a second tap, for example on the image after the next button, from
     * launching another activity, because the first call already finished this one.
     */
    private synchronized void startNextActivity() {
        if (isFinishing()) {
            return;
        }
        if (isTutorialProgressCompleted()) {
            startFirstPage();
        } else {
            startWearingTutorialPage();
        }
    }

    /**
     * Called on resume once location permission is held, and after a grant. It first guards
     * Bluetooth: one enable request, then a return to the welcome screen if the adapter is still
     * off. With no stored address it cycles bonded devices, or scans if none match. With a stored
     * bonded accessory it goes to the first page when the tutorial is done, shows the connected
     * page if already connected, or otherwise polls the bonded connect. Every other case scans.
     */
    private void startProcess() {
        HostAppLog.d(LOG_TAG, "startProcess");

        // Start by checking for Bluetooth.
        if (!mHasAskedToEnableBluetooth && !mBluetoothAdapter.isEnabled()) {
            requestEnableBluetooth();
            mHasAskedToEnableBluetooth = true;
            return;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            mHasAskedToEnableBluetooth = false;
            backToStartPage();
            finish();
            return;
        }

        // onPause relies on this flag to remove the listener and receiver registered next.
        mIsStarted = true;
        getFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);
        registerBluetoothActionReceiver();

        AccessoryAddress lastDeviceAddress = getAddressStorage().getAddress();
        HostAppLog.d(LOG_TAG, "startProcess lastDeviceAddress:" + lastDeviceAddress);
        if (null == lastDeviceAddress) {
            if (startCheckBondedDevices()) {
                return;
            }
        } else {
            if (isLastAccessoryBonded()) {
                HostAppLog.d(LOG_TAG, "startProcess isLastAccessoryBonded: true");
                if (isTutorialProgressCompleted()) {
                    // The connect is handed to the service before leaving, because startFirstPage
                    // finishes this activity at once.
                    connectToDevice(lastDeviceAddress.toString());
                    startFirstPage();
                    return;
                } else if (!isDisconnected()) {
                    showConnectedFragment();
                    return;
                } else {
                    // Both run together: the take-out page switches to searching after 10 s while
                    // the bonded connect is polled each second.
                    showSearchingFragmentDelayed();
                    startBondedDeviceConnectCheck(getLastAccessoryAddress());
                }
                return;
            }
        }

        if (!mConnectionController.isPrimaryConnectionEnabled()) {
            mConnectionController.setPrimaryConnectionEnabled(true);
        }
        startScan();

        // Start scanning and show the user how to put the device in pairing mode.
        showSearchingFragmentDelayed();
    }

    /**
     * Does nothing while either permission dialog is up. A positive count from
     * shouldShowRequestPermissionRationale shows the explanation dialog first; otherwise the
     * system request goes out directly.
     */
    private void startRequestPermission() {
        if (mIsPermissionRequireShowing) {
            return;
        }
        if (mIsPermissionRationaleShowing) {
            return;
        }

        boolean shouldShowRationale = PermissionUtil.shouldShowRequestPermissionRationale(this, LOCATION_PERMISSIONS_REQUIRED) > 0;
        if (shouldShowRationale) {
            showLocationPermissionDialog();
        } else {
            requestLocationPermission();
        }
    }

    /**
     * Start a scan if there are no devices discovered yet.
     */
    private void startScan() {
        HostAppLog.d(LOG_TAG, "Starting Bluetooth scan.");

        // A device already matched is being connected, so a new discovery would only compete with
        // it.
        if (mIsDeviceFound) {
            return;
        }

        // A discovery that is already running is left alone rather than restarted.
        if (mBluetoothAdapter.isDiscovering()) {
            return;
        }

        // Only scan while no accessory is connected.
        if (!isDisconnected()) {
            return;
        }

        // Results come back through mBluetoothActionReceiver as found and finished broadcasts.
        mBluetoothAdapter.startDiscovery();
    }

    private void startWearingTutorialPage() {
        HostAppLog.d(LOG_TAG, "Starting wearing tutorial page");
        // Setup is marked to continue because the wearing tutorial is still ahead.
        setShouldContinueSetupIfNeeded(true);
        startActivity(new Intent(this, WearingTutorialActivity.class));
        finish();
    }

    private void stopScan() {
        // Cancel an ongoing discovery
        if (mBluetoothAdapter.isDiscovering()) {
            // Leaves mIsDeviceFound unchanged, so startScan stays blocked after a match until a
            // rescan path or onPause clears it.
            mBluetoothAdapter.cancelDiscovery();
        }
        HostAppLog.d(LOG_TAG, "Scan stopped.");
    }

    private void unregisterBluetoothActionReceiver() {
        if (!mIsRegisteredBluetoothAction) {
            return;
        }
        unregisterReceiver(mBluetoothActionReceiver);
        mIsRegisteredBluetoothAction = false;
    }

    @Override
    public void onBackButtonClick(View view) {
        // Do nothing.
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving with back marks setup as to be continued, unless the tutorial is already
        // completed.
        setShouldContinueSetupIfNeeded(true);
    }

    @Override
    public void onConnectedImageClicked() {
        startNextActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance drops its restored back stack, so the flow restarts from the
        // take-out page placed at the end of onCreate.
        if (null != savedInstanceState) {
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        mFragmentChangeHandler = new Handler();
        mDeviceScanningHandler = new Handler();
        mDeviceConnectHandler = new Handler();
        mDeviceNames = Arrays.asList(getResources().getStringArray(R.array.device_names));
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(
                BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        mConnectionController = (ConnectionController) Feature
                .get("hostapp_feature_connection", this.getApplication());
        // Registered for the activity's whole lifetime and unregistered only in onDestroy, so
        // state changes still arrive while paused.
        mConnectionController.registerConnectionChangedListener(mConnectionStateChangeListener);
        mProfilesController = (ProfileConnectionManager) Feature
                .get("hdl_feature_profiles", this.getApplication());
        ConfigurationController configurationController = (ConfigurationController) Feature
                .get("hostapp_feature_configuration", this.getApplication());
        configurationController.setConnectionEnabled(true);

        mTutorialSettingsManager = new TutorialSettingsManager(this);
        replaceFragment(false, R.id.fullscreen_content, new ConnectionTakeOutFragment());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mConnectionController.unregisterConnectionChangedListener(mConnectionStateChangeListener);
    }

    @Override
    public void onDoneButtonClick(View view) {
        // Do nothing.
    }

    @Override
    public void onNextButtonClick(View view) {
        // Next advances only from the connected page; on earlier pages it is ignored.
        if (isConnectedPageShowing()) {
            startNextActivity();
        }
    }

    @Override
    public void onOpenSupportPageClicked() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                getString(R.string.host_strings_option_user_guide_url_txt)));
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // finishSetup here pairs with startSetup in onResume, bracketing each visible period while
        // the tutorial is incomplete.
        if (!mTutorialSettingsManager.isTutorialProgressCompleted()) {
            SetupState setupState = SetupState.getInstance(this);
            setupState.finishSetup();
        }
        // Remove handler posts here since we don't care anymore
        mFragmentChangeHandler.removeCallbacksAndMessages(null);
        mDeviceScanningHandler.removeCallbacksAndMessages(null);
        mDeviceConnectHandler.removeCallbacksAndMessages(null);
        // Clearing the match lets discovery start again on the next resume.
        mIsDeviceFound = false;

        if (!mIsStarted) {
            // If we are not started then we can't have registered the listeners, or started the
            // scan, so no need to do the rest of the clean up.
            return;
        }

        getFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
        stopScan();

        unregisterBluetoothActionReceiver();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // The grant is judged by checking the required permissions again, not by grantResults. On
        // API 29 and above, granting coarse but not fine therefore still leads to the
        // go-to-settings dialog.
        if (requestCode == mLocationPermissionRequestCode) {
            if (!PermissionUtil.hasPermissions(this, LOCATION_PERMISSIONS_REQUIRED)) {
                showRequirePermissionDialog();
                return;
            }
            startProcess();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume follows the Bluetooth prompt, the permission dialogs and the app info screen, so
        // permission and Bluetooth are re-evaluated each time.
        if (!mTutorialSettingsManager.isTutorialProgressCompleted()) {
           SetupState setupState = SetupState.getInstance(this);
           setupState.startSetup();
        }
        mIsVisible = true;
        if (checkLocationPermission()) {
            startProcess();
        } else {
            startRequestPermission();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Cleared here rather than in onPause, so fragment transactions stop once state is saved;
        // onResume sets it again.
        mIsVisible = false;
    }

    @Override
    public void onSkipButtonClick(View view) {
        // Do nothing.
    }

    @Override
    public void onTipsForPairingClicked() {
        // The tips page goes on the back stack, so back returns to the previous page and the
        // back-stack listener re-arms the searching timer.
        showTargetFragment(ConnectionPressMainKeyFragment.BACK_STACK_NAME,
                new ConnectionPressMainKeyFragment());
    }

}
