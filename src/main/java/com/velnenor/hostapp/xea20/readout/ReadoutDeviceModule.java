/*
 * Adapts the headset controllers to the readout manager. initialize looks up the user-action,
 * connection, gesture, accessory, device-info and profiles features and registers listeners on
 * them. Those listeners turn taps, right-side wearing changes, gestures and connection changes
 * into ReadoutEvent subclasses passed to ReadoutManager.fireEvent. Modes call its query methods
 * for connection, wearing and caller-name permission, and its commands for gesture detection and
 * sending a caller-name file. The device-info listener keeps the last reported master firmware
 * version, which gates caller-name readout. initialize must run before any other method, and
 * dispose must later remove the same listeners.
 */
package com.velnenor.hostapp.xea20.readout;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.a;

import com.velnenor.c.b;
import com.velnenor.d.x;
import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.SendCallerNameReadoutFileRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.UserActionDetectedEvent;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGenericRequestCallback;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoController;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoListener;
import com.velnenor.hdl.features.deviceinfo.data.DeviceInfo;
import com.velnenor.hdl.features.deviceinfo.data.DevicePartVersion;
import com.velnenor.hostapp.xea20.connection.ConnectionController;
import com.velnenor.hostapp.xea20.connection.ConnectionController.ConnectionState;
import com.velnenor.hostapp.xea20.connection.ConnectionController.ConnectionStateChangeListener;
import com.velnenor.hostapp.xea20.gesture.GestureController;
import com.velnenor.hostapp.xea20.gesture.GestureController.GestureType;
import com.velnenor.hostapp.xea20.gesture.GestureController.OperationType;
import com.velnenor.hostapp.xea20.gesture.GestureListener;
import com.velnenor.hostapp.xea20.settings.ReadOutCallerNameSettings;
import com.velnenor.hostapp.xea20.useraction.UserActionController;
import com.velnenor.hostapp.xea20.useraction.UserActionController.UserActionDetectedEventListener;
import com.velnenor.hostapp.xea20.useraction.UserActionController.WearingStateListener;
import com.velnenor.hostapp.xea20.util.Xea20VersionUtil;

import java.util.Set;

public class ReadoutDeviceModule implements ReadoutModule{

    /**
     * Modes pass this to ReadoutManager.getModule and cast the result to this class, so the
     * manager must hold this module under exactly this string.
     */
    public static final String MODULE_NAME = "ReadoutDeviceModule";

    private static final Class<?> LOG_TAG = ReadoutDeviceModule.class;
    private ReadoutManager mManager;
    private Context mContext;

    private UserActionController mUserActionController;
    private ConnectionController mConnectionController;
    private GestureController mGestureController;
    private AccessoryController mAccessoryController;
    private DeviceInfoController mDeviceInfoController;


    /**
     * The minimum firmware for caller-name readout is converted once at class load by the same
     * Xea20VersionUtil.getVersionValue that converts the reported master version, so both numbers
     * compared in isReadoutCallerNameAllowed come from one function.
     */
    private static final String READ_OUT_CALLER_NAME_DEVICE_VERSION_STRING = "1.2.1";
    private static final int READ_OUT_CALLER_NAME_DEVICE_VERSION = Xea20VersionUtil.getVersionValue(READ_OUT_CALLER_NAME_DEVICE_VERSION_STRING);


    private b mProfilesController;


	/**
	 * This only stores references and fetches no controller, so any query method called before
	 * initialize throws NullPointerException on a null controller field.
	 */
	public ReadoutDeviceModule(Context context, ReadoutManager manager) {
        mContext = context;
        mManager = manager;
    }

    @Override
    public void initialize() {
        HostAppLog.d(LOG_TAG, "initialize");
        mUserActionController = (UserActionController) Feature.get("hostapp_feature_user_action", mContext);
        // Both sides get a listener, but only the right-side one fires events.
        mUserActionController.registerLeftWearingStateListener(mLeftWearingStateListener);
        mUserActionController.registerRightWearingStateListener(mRightWearingStateListener);
        mUserActionController.registerUserActionDetectedEventListener(mUserActionDetectedEventListener);

        mConnectionController = (ConnectionController) Feature.get("hostapp_feature_connection",mContext);
        mConnectionController.registerConnectionChangedListener(mConnectionStateChangeListener);

        mGestureController = (GestureController) Feature.get("hostapp_feature_gesture", mContext);
        mGestureController.registerGestureListener(mGestureListener);

        mAccessoryController = (AccessoryController) Feature.get("hdl_feature_accessory", mContext);
        mDeviceInfoController = (DeviceInfoController) Feature.get("swap_feature_device_info", mContext);
        // The device-info listener is registered here and unregistered in dispose.
        mDeviceInfoController.registerListener(mDeviceInfoListener);

        // No listener is registered on this controller or on the accessory controller, so dispose
        // has nothing to undo for either.
        mProfilesController = (b)Feature.get("hdl_feature_profiles", mContext);

    }

    /**
     * Unregisters the same listeners initialize added.
     */
    @Override
    public void dispose() {
        mUserActionController.unregisterLeftWearingStateListener(mLeftWearingStateListener);
        mUserActionController.unregisterRightWearingStateListener(mRightWearingStateListener);
        mUserActionController.unregisterUserActionDetectedEventListener(mUserActionDetectedEventListener);
        mConnectionController.unregisterConnectionChangedListener(mConnectionStateChangeListener);
        mGestureController.unregisterGestureListener(mGestureListener);
        mDeviceInfoController.unregisterListener(mDeviceInfoListener);

    }

    /**
     * resume and pause are empty, so the listeners stay active from initialize until dispose
     * whatever the lifecycle does.
     */
    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    public boolean isConnected()
    {
        // Every state other than CONNECTED, including intermediate ones, counts as not connected.
        return mConnectionController.getConnectionState() == ConnectionState.CONNECTED;
    }

    public boolean isWearing() {
        // The controller is asked directly here rather than tracked through events, so the result
        // does not depend on left-side changes being dropped by mLeftWearingStateListener.
        return mUserActionController.isWearing();
    }

    public boolean isA2dpConnected()
    {

        return mProfilesController.a(b.b_2.A2DP) == b.a.CONNECTED;

    }


    /**
     * Each of the ten tap kinds maps to a DeviceKeyEvent with its side and press action. For
     * example, RightDoubleTap becomes KeyType.RIGHT with DOUBLE_PRESS, and LeftRelease becomes
     * KeyType.LEFT with LONG_RELEASE. Any other type falls out of the switch and fires nothing.
     */
    private void handleUserAction(UserActionDetectedEvent detectedEvent) {

        switch (detectedEvent.type) {
            case RightSingleTap:
                mManager.fireEvent(new DeviceKeyEvent(
                        DeviceKeyEvent.KeyType.RIGHT, DeviceKeyEvent.Action.SINGLE_PRESS));
                break;
            case RightDoubleTap:
                mManager.fireEvent(new DeviceKeyEvent(DeviceKeyEvent.KeyType.RIGHT, DeviceKeyEvent.Action.DOUBLE_PRESS));
                break;
            case RightTripleTap:
                mManager.fireEvent(new DeviceKeyEvent(DeviceKeyEvent.KeyType.RIGHT, DeviceKeyEvent.Action.TRIPLE_PRESS));
                break;
            case RightLongTap:
                mManager.fireEvent(new DeviceKeyEvent(DeviceKeyEvent.KeyType.RIGHT, DeviceKeyEvent.Action.LONG_PRESS));
                break;
            case RightRelease:
                mManager.fireEvent(new DeviceKeyEvent(DeviceKeyEvent.KeyType.RIGHT, DeviceKeyEvent.Action.LONG_RELEASE));
                break;
            case LeftSingleTap:
                mManager.fireEvent(new DeviceKeyEvent(DeviceKeyEvent.KeyType.LEFT, DeviceKeyEvent.Action.SINGLE_PRESS));
                break;
            case LeftDoubleTap:
                mManager.fireEvent(new DeviceKeyEvent(DeviceKeyEvent.KeyType.LEFT, DeviceKeyEvent.Action.DOUBLE_PRESS));
                break;
            case LeftTripleTap:
                mManager.fireEvent(new DeviceKeyEvent(DeviceKeyEvent.KeyType.LEFT, DeviceKeyEvent.Action.TRIPLE_PRESS));
                break;
            case LeftLongTap:
                mManager.fireEvent(new DeviceKeyEvent(DeviceKeyEvent.KeyType.LEFT, DeviceKeyEvent.Action.LONG_PRESS));
                break;
            case LeftRelease:
                mManager.fireEvent(new DeviceKeyEvent(DeviceKeyEvent.KeyType.LEFT, DeviceKeyEvent.Action.LONG_RELEASE));
                break;
        }

    }

    /**
     * Each detected gesture goes to the manager as a GestureEvent carrying the operation type and
     * both gesture types unchanged; detection-state changes are dropped.
     */
    private GestureListener mGestureListener = new GestureListener() {

        @Override
        public void onGestureDetected(OperationType opeType, GestureType gestureType1,
                GestureType gestureType2) {
            HostAppLog.d(LOG_TAG,"onGestureDetected opeType:" + opeType);
            mManager.fireEvent(new GestureEvent(opeType, gestureType1, gestureType2));
        }

        @Override
        public void onGestureDetectionStateChanged(OperationType operationType) {
        }
    };


    public void enableGestureDetect(OperationType opeType)
    {
        HostAppLog.d(LOG_TAG,"enableGestureDetect opeType:" + opeType);
        mGestureController.requestGestureDetect(true, opeType);
    }

    public void disableGestureDetect(OperationType opeType)
    {
        HostAppLog.d(LOG_TAG,"disableGestureDetect opeType:" + opeType);
        mGestureController.requestGestureDetect(false, opeType);
    }

    private final WearingStateListener mRightWearingStateListener = new WearingStateListener() {
        @Override
        public void onWearingStateChanged(boolean isWearing) {
            // Only this listener checks mManager for null before firing; the constructor accepts
            // whatever manager it is given.
            if (mManager != null) {
                mManager.fireEvent(new WearingStateChangedEvent(isWearing));
            }
        }
    };

    /**
     * Left-side changes are ignored, so WearingStateChangedEvent reflects only the right side.
     */
    private final WearingStateListener mLeftWearingStateListener = new WearingStateListener() {
        @Override
        public void onWearingStateChanged(boolean isWearing) {
            // DO nothing
        }
    };


    private final DeviceInfoListener mDeviceInfoListener = new DeviceInfoListener() {
        @Override
        public void onChange(DeviceInfo deviceInfo) {
            // The version set is converted to an array and its first element is used, so with
            // several parts the chosen master version follows the set's iteration order. A null or
            // empty set leaves mMasterVersionValue unchanged.
            Set<DevicePartVersion> versions = deviceInfo.getVersions();
            if (versions != null && versions.size() > 0) {
                String version = versions.toArray(new DevicePartVersion[versions.size()])[0]
                        .getMasterVersion();
                HostAppLog.d(LOG_TAG,"mDeviceInfoListener onChange version:" + version);
                mMasterVersionValue = Xea20VersionUtil.getVersionValue(version);
            }
        }
    };

    /**
     * This stays -1 until device info with at least one part version arrives, and it is only read
     * in isReadoutCallerNameAllowed. Declaring it after the listener is harmless, because the
     * listener writes it only from onChange, which runs after construction.
     */
    private int mMasterVersionValue = -1;

    private final UserActionDetectedEventListener mUserActionDetectedEventListener
    = new UserActionDetectedEventListener() {

        @Override
        public void onUserActionDetected(UserActionDetectedEvent detectedEvent) {
            handleUserAction(detectedEvent);
        }
    };


    /**
     * Every change is forwarded, disconnections included, and modes decide which states matter.
     * oldState is not passed on.
     */
    ConnectionStateChangeListener mConnectionStateChangeListener = new ConnectionController.ConnectionStateChangeListener(){

        @Override
        public void onConnectionStateChange(ConnectionState oldState, ConnectionState connectionState) {
            HostAppLog.d(LOG_TAG,"onConnectionStateChange currentState:" + connectionState);
            mManager.fireEvent(new ConnectionStateChangedEvent(connectionState));
        }


    };



    /**
     * The request is posted to whatever getLastAccessory returns and nothing waits for it. The
     * callback only logs the result, so callers learn nothing about success or failure.
     */
    public void sendCallNameReadoutFile(String filePath)
    {
        Accessory mAccessory = mAccessoryController.getLastAccessory();
        HostAppLog.d(LOG_TAG,"sendCallNameReadoutFile opus file name: " + filePath);
        SendCallerNameReadoutFileRequest request = new SendCallerNameReadoutFileRequest(filePath, new SdicGenericRequestCallback() {
            @Override
            public void onResult(x error) {
                HostAppLog.d(LOG_TAG,"sendCallNameReadoutFile onResult:" + error);
            }
        });

        HostAppLog.d(LOG_TAG,"sendCallNameReadoutFile post request to Accessory");
        mAccessory.post(request);

    }

    /**
     * The checks run in a fixed order and stop at the first failure, and only that failure's
     * reason is logged: setting enabled, master version at least the threshold, READ_CONTACTS,
     * then CALL_PHONE. A version exactly equal to the threshold passes, because the test is
     * strictly less-than. With the setting off, the result is false and neither the version nor
     * the permissions are checked.
     */
    public boolean isReadoutCallerNameAllowed() {
        boolean isAllowedFlag = true;

        if (!ReadOutCallerNameSettings.isEnable(mContext)) {
            HostAppLog.d(LOG_TAG,"isReadoutCallerNameAllowed: function disabled");
            isAllowedFlag = false;
        } else if (mMasterVersionValue < READ_OUT_CALLER_NAME_DEVICE_VERSION) {
            HostAppLog.d(LOG_TAG,"isReadoutCallerNameAllowed: Bad firm version");
            isAllowedFlag = false;
        } else if (!hasReadContactsPermission()) {
            HostAppLog.d(LOG_TAG,"isReadoutCallerNameAllowed: No read contacts permission");
            isAllowedFlag = false;
        } else if (!hasCallPhonePermission()) {
            HostAppLog.d(LOG_TAG,"isReadoutCallerNameAllowed: No call phone permission");
            isAllowedFlag = false;
        }
        return isAllowedFlag;
    }

    private boolean hasReadContactsPermission() {
        return (a.a(mContext, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED ? true : false);
    }

    private boolean hasCallPhonePermission() {
        return (a.a(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ? true
                : false);
    }

}
