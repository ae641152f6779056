/*
 * Runs the Android service that ties the accessory connection to the app's feature controllers.
 * onCreate fetches each controller from the Feature registry, wraps it in a bridge, and enables
 * the bridges that stay on for the whole service life. The other bridges are enabled in
 * onAccessoryConnected and disabled in onAccessoryDisconnected, and onDestroy tears everything
 * down. Intents built by the static helpers arrive in onStartCommand, which turns them into
 * connect requests or resolve notifications for the connection controller. Two listeners react to
 * outside changes: one reconnects the accessory when the A2DP and headset profiles are both up,
 * and the other moves the service in and out of the foreground as the connection state in each
 * notification changes.
 */
package com.velnenor.hostapp.xea20.accessory.connection;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.velnenor.profile.ProfileConnectionListener;
import com.velnenor.profile.ProfileConnectionManager;
import com.velnenor.profile.ProfileConnectionManager.ConnectionState;
import com.velnenor.profile.ProfileConnectionManager.ProfileType;
import com.velnenor.eg.xea20.client.EgfwClientController;
import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryService;
import com.velnenor.hdl.core.accessory.PersistentAccessoryAddressStorage;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.SdicAccessory;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.DisconnectRequest;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.storage.SharedPreferencesStorage;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoController;
import com.velnenor.hostapp.xea20.activities.WelcomeActivity;
import com.velnenor.hostapp.xea20.analytics.Xea20AnalyticsController;
import com.velnenor.hostapp.xea20.api.AccessoryRemoteController;
import com.velnenor.hostapp.xea20.audioprompt.AudioPromptLanguageController;
import com.velnenor.hostapp.xea20.configuration.ConfigurationController;
import com.velnenor.hostapp.xea20.connection.ConnectionController;
import com.velnenor.hostapp.xea20.dailyjob.DailyJobController;
import com.velnenor.hostapp.xea20.data.DataSetup;
import com.velnenor.hostapp.xea20.egfw.EgfwClientBridge;
import com.velnenor.hostapp.xea20.externalstate.ExternalStateObserverController;
import com.velnenor.hostapp.xea20.features.anytimetalk.AnytimeTalkFeatureBridge;
import com.velnenor.hostapp.xea20.features.bridge.AudioPromptLanguageFeatureBridge;
import com.velnenor.hostapp.xea20.features.bridge.BatteryFeatureBridge;
import com.velnenor.hostapp.xea20.features.bridge.ConnectionFeatureBridge;
import com.velnenor.hostapp.xea20.features.bridge.DailyJobFeatureBridge;
import com.velnenor.hostapp.xea20.features.bridge.DataSetupFeatureBridge;
import com.velnenor.hostapp.xea20.features.bridge.DeviceInfoFeatureBridge;
import com.velnenor.hostapp.xea20.features.bridge.ExternalStateObserverFeatureBridge;
import com.velnenor.hostapp.xea20.features.bridge.FotaFeatureBridge;
import com.velnenor.hostapp.xea20.features.bridge.GestureFeatureBridge;
import com.velnenor.hostapp.xea20.features.bridge.LocationFeatureBridge;
import com.velnenor.hostapp.xea20.features.bridge.MtbfFeatureBridge;
import com.velnenor.hostapp.xea20.features.bridge.NotificationFeatureBridge;
import com.velnenor.hostapp.xea20.features.bridge.ProfilesFeatureBridge;
import com.velnenor.hostapp.xea20.features.bridge.SettingsFeatureBridge;
import com.velnenor.hostapp.xea20.features.bridge.UserActionFeatureBridge;
import com.velnenor.hostapp.xea20.features.bridge.Xea20AnalyticsFeatureBridge;
import com.velnenor.hostapp.xea20.features.fota.Xea20FotaController;
import com.velnenor.hostapp.xea20.gesture.GestureController;
import com.velnenor.hostapp.xea20.location.LocationController;
import com.velnenor.hostapp.xea20.mtbf.MtbfController;
import com.velnenor.hostapp.xea20.notification.NotificationController;
import com.velnenor.hostapp.xea20.notification.NotificationData;
import com.velnenor.hostapp.xea20.notification.NotificationListener;
import com.velnenor.hostapp.xea20.service.DataSetupJobService;
import com.velnenor.hostapp.xea20.settings.HeadGestureSettings;
import com.velnenor.hostapp.xea20.settings.SettingsController;
import com.velnenor.hostapp.xea20.settings.SettingsUtil;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;
import com.velnenor.hostapp.xea20.useraction.UserActionController;
import com.velnenor.hostapp.xea20.util.PhoneUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Service to monitor and manage the life cycle of the accessory.
 */
public class Xea20AccessoryService extends AccessoryService {

    /**
     * Passed as the tag argument to every HostAppLog call in this class.
     */
    private static final Class<Xea20AccessoryService> LOG_TAG = Xea20AccessoryService.class;

    /**
     * Intent actions that onStartCommand recognises: CONNECTION_INTENT carries an address to
     * connect to, and the two NFC actions are forwarded to the connection controller as resolve
     * requests.
     */
    public static final String
            CONNECTION_INTENT = "com.velnenor.hostapp.xea20.CONNECTION_INTENT",
            CONNECT_BY_NFC = "com.velnenor.hostapp.xea20.CONNECT_BY_NFC",
            DISCONNECT_BY_NFC = "com.velnenor.hostapp.xea20.DISCONNECT_BY_NFC";

    /**
     * EXTRA_START_FOREGROUND is read for every intent. EXTRA_DEVICE_ADDRESS is read only for
     * CONNECTION_INTENT and CONNECT_BY_NFC, and EXTRA_DEVICE_NAME only for CONNECT_BY_NFC.
     */
    public static final String // Extras for connection intent
            EXTRA_DEVICE_ADDRESS = "extra_device_address",
            EXTRA_DEVICE_NAME = "extra_device_name",
            EXTRA_START_FOREGROUND = "extra_start_foreground";

    // FeatureBridge
    private BatteryFeatureBridge mBatteryBridge;
    /**
     * Enabled in enableFeatures and disabled in onDestroy, in both places only when the last
     * accessory is an SdicAccessory. disableFeatures leaves it enabled.
     */
    private FotaFeatureBridge mFotaBridge;
    private ProfilesFeatureBridge mProfilesBridge;
    private UserActionFeatureBridge mUserActionBridge;
    private DeviceInfoFeatureBridge mDeviceInfoBridge;
    private AudioPromptLanguageFeatureBridge mAudioPromptLanguageFeatureBridge;
    private ConnectionFeatureBridge mConnectionBridge;
    private GestureFeatureBridge mGestureBridge;
    private NotificationFeatureBridge mNotificationBridge;
    private MtbfFeatureBridge mMtbfFeatureBridge;
    private Xea20AnalyticsFeatureBridge mXea20AnalyticsFeatureBridge;
    private DataSetupFeatureBridge mDataSetupFeatureBridge;
    private ExternalStateObserverFeatureBridge mExternalStateObserverFeatureBridge;
    private EgfwClientBridge mEgfwClientBridge;
    private AnytimeTalkFeatureBridge mAnytimeTalkFeatureBridge;
    private LocationFeatureBridge mLocationBridge;
    private SettingsFeatureBridge mSettingsFeatureBridge;
    private DailyJobFeatureBridge mDailyJobFeatureBridge;

    // Controller
    private AccessoryRemoteController mAccessoryRemoteController;
    private AccessoryController mAccessoryController;
    private BatteryController mBatteryController;
    private Xea20FotaController mFotaController;

    private ProfileConnectionManager
            mProfilesController
            ;

    private UserActionController mUserActionController;
    private DeviceInfoController mDeviceInfoController;
    private AudioPromptLanguageController mAudioPromptLanguageController;
    private ConfigurationController mConfigurationController;
    private ConnectionController mConnectionController;
    private GestureController mGestureController;
    private NotificationController mNotificationController;
    private MtbfController mMtbfController;
    private Xea20AnalyticsController mXea20AnalyticsController;
    private ExternalStateObserverController mExternalStateObserverController;
    private EgfwClientController mEgfwClientController;
    private LocationController mLocationController;
    private AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    private DailyJobController mDailyJobController;
    private SettingsController mSettingsController;

    private NotificationManager mNotificationManager;
    /**
     * Each entry gets onServiceDestroy at the end of onDestroy. The battery bridge is the only
     * entry added in onCreate.
     */
    private ArrayList<AccessoryServiceListener> mServiceListeners;

    /**
     * Uses notification id 1 throughout, so startForeground, notify and cancel all act on the same
     * notification.
     */
    private final NotificationListener mNotificationListener = new NotificationListener() {

        // A null NotificationData is treated the same as DISCONNECTED, whether it is the previous
        // state or the next one.
        private boolean isConnected(NotificationData notificationData) {
            return notificationData != null
                    && notificationData.connectionState != ConnectionController.ConnectionState.DISCONNECTED;
        }

        @Override
        public void onNotificationChanged(Notification notification, NotificationData fromNotificationData,
                NotificationData toNotificationData) {
            // There are three cases. Disconnected to disconnected: the service is promoted and
            // then demoted at once, and stopForeground(true) removes the notification.
            // Disconnected to connected: the service is promoted with the notification. Connected
            // to anything: the posted notification is updated, and when the new state is
            // disconnected the service is first demoted with the notification kept.
            if (!isConnected(fromNotificationData)) {
                if (!isConnected(toNotificationData)) {
                    // startForeground is still called here because a service started through
                    // startForegroundService must call startForeground. stopForeground(true) then
                    // takes the notification away again.
                    Xea20AccessoryService.this.startForeground(1, notification);
                    Xea20AccessoryService.this.stopForeground(true);
                } else {
                    Xea20AccessoryService.this.startForeground(1, notification);
                }
            } else {
                if (!isConnected(toNotificationData)) {
                    // stopForeground(false) keeps the notification on screen, so the notify call
                    // below can still update it to its disconnected content.
                    Xea20AccessoryService.this.stopForeground(false);
                }
                mNotificationManager.notify(1, notification);
            }
        }

        @Override
        public void onNotificationCanceled() {
            // Cancels id 1, the same id that startForeground and notify use above.
            mNotificationManager.cancel(1);
        }
    };

    /**
     * Ignores which profile the entry names and reads both states fresh from mProfilesController,
     * so a change to either profile runs the same check.
     */
    private final ProfileConnectionListener mProfileConnectionStateListener = new ProfileConnectionListener() {

        @Override
        public void onChange(Map.Entry<ProfileType, ConnectionState> change) {

            Accessory accessory = mAccessoryController.getLastAccessory();
            ConnectionState a2dp = mProfilesController.getState(ProfileType.A2DP);
            ConnectionState headset = mProfilesController.getState(ProfileType.HEADSET);

            HostAppLog.d(LOG_TAG, "ProfileConnectionStateListener a2dp:" + a2dp + " headset:" + headset
                    + " accessory is connected:" + accessory.isConnected());

            // Reconnect the accessory once both profiles are connected
            if (!accessory.isConnected() && a2dp == ConnectionState.CONNECTED
                    && headset == ConnectionState.CONNECTED) {
                // Reconnects using the last accessory's own address. For example, accessory down
                // with A2DP CONNECTED and HEADSET CONNECTED calls connect, while HEADSET in any
                // other state does nothing.
                mAccessoryController.connect(accessory.getAddress().toString());
            }
        }
    };

    /**
     * Builds controllers and bridges in dependency order: each bridge is constructed only after
     * every controller passed to it has been fetched. For example, the notification bridge needs
     * the accessory, battery, connection and FOTA controllers obtained above it.
     */
    @Override
    public void onCreate() {

        HostAppLog.d(LOG_TAG, "onCreate, start to instantiate FeatureBridges");

        deleteLogFiles();

        // Data setup jobs are scheduled here only once the voice assistant setup step of the
        // tutorial is complete.
        if (new TutorialSettingsManager(this).isVoiceAssistantSetupProgressCompleted()) {
            DataSetupJobService.schedule(getApplicationContext());
        }

        // Outside the countries that PhoneUtil accepts for Anytime Talk, the related key command
        // and head gesture response are switched off before any bridge is created.
        if (!PhoneUtil.isAnytimeTalkSupportedCountry(getApplicationContext())) {
            deactivateKeyAndGestureSettings();
        }

        // Created before the first bridge is added to it.
        mServiceListeners = new ArrayList<>();

        // Each Feature.get result is cast to the expected type, so a name registered with a
        // different type throws ClassCastException here.
        mAccessoryController = (AccessoryController) Feature.get("hdl_feature_accessory", getApplicationContext());
        mAccessoryRemoteController = (AccessoryRemoteController) Feature.get("hostapp_feature_remote_control", getApplicationContext());

        mBatteryController =
                (BatteryController) Feature.get("hostapp_feature_battery", getApplicationContext());

        mBatteryBridge =
                new BatteryFeatureBridge(getApplicationContext(), mBatteryController, mAccessoryController);
        // This is the only bridge registered as a service listener, so it alone receives
        // onServiceDestroy.
        mServiceListeners.add(mBatteryBridge);

        mFotaController =
                (Xea20FotaController) Feature.get("xea20_feature_fota", getApplicationContext());
        mFotaBridge = new FotaFeatureBridge(getApplicationContext(), mFotaController);

        mProfilesController = (ProfileConnectionManager) Feature.get("hdl_feature_profiles", getApplicationContext());

        // Registered before most bridges exist. The listener uses only mAccessoryController and
        // mProfilesController, and both are already assigned at this point.
        mProfilesController.addListener(mProfileConnectionStateListener);

        mProfilesBridge = new ProfilesFeatureBridge(getApplicationContext(), mAccessoryController, mProfilesController);
        // Enabled here and disabled only in onDestroy, so profile handling also runs while the
        // accessory is disconnected.
        mProfilesBridge.enable();

        mUserActionController =
                (UserActionController) Feature.get("hostapp_feature_user_action", getApplicationContext());

        // Create FeatureBridge
        mUserActionBridge =
                new UserActionFeatureBridge(getApplicationContext(), mAccessoryController, mUserActionController);

        mDeviceInfoController =
                (DeviceInfoController) Feature.get("swap_feature_device_info", getApplicationContext());

        mDeviceInfoBridge =
                new DeviceInfoFeatureBridge(mDeviceInfoController, mAccessoryController, getApplicationContext());

        mAudioPromptLanguageController =
                (AudioPromptLanguageController) Feature.get("hostapp_feature_audioLanguage", getApplicationContext());

        mAudioPromptLanguageFeatureBridge =
                new AudioPromptLanguageFeatureBridge(getApplicationContext(), mAudioPromptLanguageController);

        // Fetched with the service itself as context, unlike the application context used for the
        // other lookups.
        mConfigurationController =
                (ConfigurationController) Feature.get("hostapp_feature_configuration", this);

        mConnectionController =
                (ConnectionController) Feature.get("hostapp_feature_connection", getApplicationContext());
        mConnectionBridge = new ConnectionFeatureBridge(
                getApplicationContext(), mAccessoryController, mConnectionController, mConfigurationController);
        // Stays enabled from creation to onDestroy. The same holds for the profiles, notification,
        // analytics, settings, data setup, EGFW client, location and daily job bridges.
        mConnectionBridge.enable();

        mGestureController =
                (GestureController) Feature.get("hostapp_feature_gesture", getApplicationContext());

        mGestureBridge = new GestureFeatureBridge(
                getApplicationContext(), mGestureController, mAccessoryController, mUserActionController);

        // The system NotificationManager is obtained through Feature.get with
        // Context.NOTIFICATION_SERVICE. mNotificationListener uses it for notify and cancel.
        mNotificationManager =
                (NotificationManager) Feature.get(Context.NOTIFICATION_SERVICE, getApplicationContext());
        mNotificationController =
                (NotificationController) Feature.get("hostapp_feature_notification", getApplicationContext());
        mNotificationBridge = new NotificationFeatureBridge(getApplicationContext(), mNotificationController,
                mAccessoryController, mBatteryController, mConnectionController, mFotaController);
        mNotificationBridge.enable();
        // Registered only after mNotificationManager is set, because the listener's connected and
        // cancel paths call it.
        mNotificationController.registerNotificationListener(mNotificationListener);

        mMtbfController =
                (MtbfController) Feature.get("hostapp_feature_mtbf", getApplicationContext());

        mMtbfFeatureBridge = new MtbfFeatureBridge(
                mAccessoryController, mDeviceInfoController, mMtbfController);

        mXea20AnalyticsController = (Xea20AnalyticsController) Feature.get("hostapp_feature_host_app_analytics", getApplicationContext());
        mXea20AnalyticsFeatureBridge = new Xea20AnalyticsFeatureBridge(
                mAccessoryController, mXea20AnalyticsController, mConnectionController, mGestureController, getApplicationContext());
        mXea20AnalyticsFeatureBridge.enable();

        mExternalStateObserverController =
                (ExternalStateObserverController) Feature.get("hostapp_feature_external_state", getApplicationContext());
        mExternalStateObserverFeatureBridge = new ExternalStateObserverFeatureBridge(
                mExternalStateObserverController, getApplicationContext());

        mSettingsController =
                (SettingsController) Feature.get("hostapp_feature_settings", getApplicationContext());
        mSettingsFeatureBridge = new SettingsFeatureBridge(getApplicationContext(), mSettingsController);
        mSettingsFeatureBridge.enable();

        // A single DataSetup instance is shared by the data setup bridge and the EGFW client
        // bridge.
        DataSetup dataSetup =  (DataSetup) Feature.get("hostapp_feature_data_setup", getApplicationContext());
        mDataSetupFeatureBridge = new DataSetupFeatureBridge(getApplicationContext(), dataSetup, mUserActionController);
        mDataSetupFeatureBridge.enable();

        mEgfwClientController = (EgfwClientController) Feature.get("egfw_client", getApplicationContext());
        mEgfwClientBridge = new EgfwClientBridge(getApplicationContext(), dataSetup, mEgfwClientController);
        mEgfwClientBridge.enable();

        mLocationController = (LocationController) Feature.get("hostapp_feature_location", getApplicationContext());
        // Takes the EGFW client controller, so it is built after that controller has been fetched.
        mLocationBridge = new LocationFeatureBridge(mLocationController, mEgfwClientController);
        mLocationBridge.enable();

        mAnytimeTalkVoiceController =
                (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", getApplicationContext());
        mAnytimeTalkFeatureBridge =
                new AnytimeTalkFeatureBridge(mAnytimeTalkVoiceController, mAccessoryController, getApplicationContext());

        mDailyJobController = (DailyJobController) Feature.get("hostapp_feature_daily_job", getApplicationContext());
        mDailyJobFeatureBridge = new DailyJobFeatureBridge(mDailyJobController, getApplicationContext());
        mDailyJobFeatureBridge.enable();

        HostAppLog.d(LOG_TAG, "FetureBridges were instantiated");
        // Called last, after every field is assigned. enableFeatures, disableFeatures and
        // onDestroy use the bridges without null checks.
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HostAppLog.d(LOG_TAG, "onDestroy");

        // Turns off the bridges that are enabled on connection, even if onAccessoryDisconnected
        // never arrived.
        disableFeatures();

        // Uses the same condition as enableFeatures, so FOTA is disabled only for the accessory
        // type it is enabled for.
        if (mAccessoryController.getLastAccessory() instanceof SdicAccessory) {
            mFotaBridge.disable();
        }
        mProfilesBridge.disable();
        mNotificationController.unregisterNotificationListener(mNotificationListener);
        mNotificationBridge.disable();
        mConnectionBridge.disable();
        mDataSetupFeatureBridge.disable();
        mLocationBridge.disable();
        mXea20AnalyticsFeatureBridge.disable();
        // The external state, Anytime Talk and settings bridges are disposed rather than disabled.
        // The first two were already disabled by disableFeatures above.
        mExternalStateObserverFeatureBridge.dispose();
        mAnytimeTalkFeatureBridge.dispose();
        mEgfwClientBridge.disable();
        mSettingsFeatureBridge.dispose();
        mDailyJobFeatureBridge.disable();
        mProfilesController.removeListener(mProfileConnectionStateListener);

        // The accessory is closed only if it is still connected, and only after all bridges are
        // off.
        Accessory accessory = mAccessoryController.getLastAccessory();
        if (accessory.isConnected()) {
            accessory.close();
        }

        // Listeners are notified last, after the accessory has been closed.
        for (AccessoryServiceListener listener : mServiceListeners) {
            listener.onServiceDestroy();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Android can pass a null intent when it restarts the service. In that case all handling
        // is skipped and the superclass result is returned.
        if (intent != null) {

            boolean startForeground = intent.getBooleanExtra(EXTRA_START_FOREGROUND, false);
            if (startForeground) {
                // This only asks the notification bridge for an update. startForeground itself is
                // called from mNotificationListener.
                mNotificationBridge.requestNotificationUpdate();
            }

            String action = intent.getAction();

            if (CONNECTION_INTENT.equals(action)) {
                String address = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
                // An address that is null, or not in the form BluetoothAdapter accepts (six
                // colon-separated upper-case hex pairs), is dropped silently. For example, the
                // null address that connectDevice sends when nothing is stored leads to no connect
                // call.
                if (address != null && BluetoothAdapter.checkBluetoothAddress(address)) {
                    mAccessoryController.connect(address);
                }
            } else if (CONNECT_BY_NFC.equals(action)) {
                // The NFC extras are passed on unchecked, so either of them may be null.
                mConnectionController.notifyRequestResolve(
                        ConnectionController.ResolveType.NFC_TOUCH_CONNECT,
                        intent.getStringExtra(EXTRA_DEVICE_ADDRESS),
                        intent.getStringExtra(EXTRA_DEVICE_NAME));
            } else if (DISCONNECT_BY_NFC.equals(action)) {
                mConnectionController.notifyRequestResolve(
                        ConnectionController.ResolveType.NFC_TOUCH_DISCONNECT);
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                mConnectionController.notifyRequestResolve(
                        ConnectionController.ResolveType.ACL_CONNECTED);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the app's task is removed, the service stops only if the connection state is
        // DISCONNECTED. Any other state keeps it running.
        if (mConnectionController.getConnectionState() == ConnectionController.ConnectionState.DISCONNECTED) {
            stopSelf();
        }
    }

    @Override
    public void onAccessoryConnected() {
        HostAppLog.d(LOG_TAG, "Services onAccessoryConnected");
        // Bridges are enabled first, and then A2DP and headset connections are requested.
        enableFeatures();
        mProfilesController.notifyConnectRequest(ProfileType.A2DP);
        mProfilesController.notifyConnectRequest(ProfileType.HEADSET);
    }

    @Override
    public void onAccessoryConnectionFailed(AccessoryConnectionStateListener.ConnectionFailedType connectionFailedType) {
        // Only logged. No bridge is enabled or disabled on a connection failure.
        HostAppLog.d(LOG_TAG, "Services onAccessoryConnectionFailed: type=" + connectionFailedType);
    }

    @Override
    public void onAccessoryDisconnected() {
        HostAppLog.d(LOG_TAG, "Services onAccessoryDisconnected");
        // Turns off only the connection-scoped bridges. The bridges enabled in onCreate stay on,
        // and FOTA is not disabled here.
        disableFeatures();
    }

    private void enableFeatures() {
        Accessory accessory = mAccessoryController.getLastAccessory();
        // FOTA is enabled only for an SdicAccessory. Any other accessory type just logs a skip.
        if (accessory instanceof SdicAccessory) {
            mFotaBridge.enable();
        } else {
            HostAppLog.d(LOG_TAG, "### skip enable fota ###");
        }
        mAudioPromptLanguageFeatureBridge.enable();
        mBatteryBridge.enable();
        mUserActionBridge.enable();
        mDeviceInfoBridge.enable();
        mGestureBridge.enable();
        mMtbfFeatureBridge.enable();
        mExternalStateObserverFeatureBridge.enable();

        // Anytime Talk is enabled only when its bridge reports that it can be. disableFeatures
        // disables it without that check.
        if (mAnytimeTalkFeatureBridge.canEnable()) {
            mAnytimeTalkFeatureBridge.enable();
        }
    }

    /**
     * Reverses enableFeatures except for FOTA. The order differs from enabling, but none of these
     * bridges is given another bridge as a constructor argument.
     */
    private void disableFeatures() {
        mBatteryBridge.disable();
        mUserActionBridge.disable();
        mDeviceInfoBridge.disable();
        mAudioPromptLanguageFeatureBridge.disable();
        mGestureBridge.disable();
        mMtbfFeatureBridge.disable();
        mExternalStateObserverFeatureBridge.disable();
        mAnytimeTalkFeatureBridge.disable();
    }

    /**
     * Toggles the connection rather than only connecting. If the last accessory is not connected,
     * it starts the service with CONNECTION_INTENT and requests A2DP and headset connections.
     * Otherwise it posts a DisconnectRequest to the accessory and asks both profiles to
     * disconnect.
     */
    public static void connectDevice(Context context) {
        AccessoryController controller = (AccessoryController) Feature.get("hdl_feature_accessory", context);
        ProfileConnectionManager pm = (ProfileConnectionManager) Feature.get("hdl_feature_profiles", context);

        // The stored address may be absent. deviceAddress then stays null, onStartCommand ignores
        // the connect intent, and the profile connect requests below are still sent.
        PersistentAccessoryAddressStorage addressStorage = new PersistentAccessoryAddressStorage(new SharedPreferencesStorage(context));
        AccessoryAddress address = addressStorage.getAddress();

        String deviceAddress = null;
        if (address != null) {
            deviceAddress = address.toString();
        }

        // Returns before any intent or profile request is sent when the accessory controller
        // lookup gives null.
        if (controller == null) {
            return;
        }

        if (!controller.getLastAccessory().isConnected()) {
            Intent intent = new Intent(context, Xea20AccessoryService.class);
            intent.setAction(CONNECTION_INTENT);
            intent.putExtra(EXTRA_DEVICE_ADDRESS, deviceAddress);

            context.startService(intent);
            pm.notifyConnectRequest(ProfileType.A2DP);
            pm.notifyConnectRequest(ProfileType.HEADSET);
        } else {
            controller.getLastAccessory().post(new DisconnectRequest());
            pm.notifyDisconnectRequest(ProfileType.A2DP);
            pm.notifyDisconnectRequest(ProfileType.HEADSET);
        }
    }

    @SuppressLint("CommitPrefEdits")
    public static void forgetDevice(Context context) {
        try {
            unpairDevice(context);
            // commit is synchronous, so the preferences are cleared before the welcome screen
            // starts. Each key is removed by name: the listeners take a key on every change,
            // where clear() hands them null since Android 11.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            preferences.getAll().keySet().forEach(editor::remove);
            editor.commit();
            context.startActivity(new Intent(context, WelcomeActivity.class));
        } catch (Exception e) {
            HostAppLog.d(LOG_TAG, e.getMessage());
        }
    }

    /**
     * When startForeground is true, the service is started with
     * ContextCompat.startForegroundService, which uses startForegroundService where the platform
     * has it. The same flag goes into the intent, so onStartCommand asks for the notification that
     * startForeground needs.
     */
    public static void startAccessoryService(Context context, String action, boolean startForeground) {
        Intent intent = new Intent(context, Xea20AccessoryService.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_START_FOREGROUND, startForeground);
        if (startForeground) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }
    }

    public static void startAccessoryService(Context context, boolean startForeground) {
        // A null action matches none of the onStartCommand branches, so only the foreground extra
        // has an effect.
        startAccessoryService(context, null, startForeground);
    }

    /**
     * Does nothing when no address is stored or the device is not bonded. Exceptions from the
     * address lookup or the reflective call propagate to forgetDevice, which catches them.
     */
    private static void unpairDevice(Context context) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        PersistentAccessoryAddressStorage addressStorage = new PersistentAccessoryAddressStorage(new SharedPreferencesStorage(context));
        AccessoryAddress address = addressStorage.getAddress();

        if (address == null) {
            return;
        }

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address.toString());

        if (device != null) {
            if (BluetoothDevice.BOND_BONDED == device.getBondState()) {
                // removeBond is not part of the public BluetoothDevice API, so it is looked up by
                // reflection as a no-argument method and invoked on the device.
                Method method = device.getClass().getMethod("removeBond", (Class[]) null);
                method.invoke(device, (Object[]) null);
            }
        }
    }

    private synchronized void deleteLogFiles() {
        // do nothing
    }

    /**
     * Passes a one-element key list to SettingsUtil.deactivateCommandForAllKey, then stores false
     * for the head gesture preference that responds to Anytime Talk.
     */
    private void deactivateKeyAndGestureSettings() {
        List<Integer> keys = new ArrayList<Integer>();

        keys.add(4);
        SettingsUtil.deactivateCommandForAllKey(this, keys);

        HeadGestureSettings hgSettings = new HeadGestureSettings(this);
        hgSettings.putResponseToAnytimeTalkPreference(false);
    }

    /**
     * AccessoryServiceListener Interface
     * <p/>
     * A simple interface to notify any listening instance using this interface that the AccessoryService has been
     * destroyed
     */
    public interface AccessoryServiceListener {

        /**
         * Called once for each registered listener at the very end of onDestroy, after the
         * accessory has been closed.
         */
        void onServiceDestroy();
    }
}
