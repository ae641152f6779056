/*
 * Connects a device that has left and right sides to the module framework, in both directions:
 * device callbacks become named events, and named actions become service calls. initializeModule
 * looks up seven platform services, then registers the key, gesture, wear, battery and connection
 * listeners and the wearing-state provider; terminateModule unregisters those listeners. Each
 * callback publishes through fireNonFunctionEvent with a full-path event name and a small argument
 * map. executeFunction maps an action name to a Xea20DeviceModuleFuncType, then either sends a
 * setting to a service or answers through fireFunctionEvent bound to the caller's
 * ExecutionContext. The service fields are assigned only in initializeModule, so the listeners and
 * action handlers depend on it having run first.
 */
package com.velnenor.eg.xea20.module.xea20device;

import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.spi.platform.PlatformException;
import com.velnenor.eg.xea20.module.BaseModule;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceBatteryObserveService;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceConnectObserveService;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceFirmwareObserveService;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceHeadGestureObserveService;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceKeyObserveService;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceSettingsObserveService;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceWearObserveService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A Xea20DeviceModule Class.
 *
 * Xea20DeviceModule processing.
 *
 * This is implementation of Xea20DeviceModule's function.
 * XEA20 device's base function is implemented here.
 * You can add your original function, and should implement in this class.
 *
 */
// CHECKSTYLE:OFF
public class Xea20DeviceModule extends BaseModule {

    /**
     * Passed as the tag to every EgfwLog call in this class.
     */
    private static final Class TAG = Xea20DeviceModule.class;

    /**
     * Argument key for the low-battery event; its value is the level converted with
     * String.valueOf.
     */
    private static final String KEY_BATTERY_LEVEL = "Level";
    /**
     * LeftLevel and RightLevel are the two result keys of the GetBatteryLevel reply.
     */
    private static final String KEY_BATTERY_LEFT_LEVEL = "LeftLevel";
    private static final String KEY_BATTERY_RIGHT_LEVEL = "RightLevel";

    /**
     * Carries a ConnectionState constant name, both in pushed connection events and in the
     * GetBluetoothConnectionState reply.
     */
    private static final String KEY_BLUETOOTH_STATE = "State";

    /**
     * Wear flags are sent as the strings "true" or "false" made by String.valueOf(boolean), never
     * as Boolean objects.
     */
    private static final String KEY_IS_LEFT_WEAR = "IsLeftWear";
    private static final String KEY_IS_RIGHT_WEAR = "IsRightWear";

    /**
     * Serves two roles: the argument key on gesture events, and the parameter key read by the
     * EnableHeadGesture and DisableHeadGesture actions.
     */
    private static final String HEAD_GESTURE_KEY_OPERATION_TYPE = "OperationType";

    /**
     * Parameter keys read from action params; their values must be Strings, because the handlers
     * cast them.
     */
    private static final String SET_SOUND_MODE_PARAM_KEY = "SoundMode";
    private static final String ENABLE_VOLUME_SYNC_PARAM_KEY = "VolumeSyncRule";

    /**
     * Result key of the IsNewFirmwareAvailable reply, holding "true" or "false".
     */
    private static final String IS_NEW_FIRMWARE_AVAILABLE = "IsNewFirmwareAvailable";

    /**
     * Key service; it receives mOnKeyEventListener between initializeModule and terminateModule.
     */
    private Xea20DeviceKeyObserveService mXea20DeviceService;
    private Xea20DeviceBatteryObserveService mXea20DeviceBatteryObserveService;
    private Xea20DeviceConnectObserveService mXea20DeviceConnectObserveService;
    private Xea20DeviceWearObserveService mXea20DeviceWearObserveService;
    private Xea20DeviceHeadGestureObserveService mXea20DeviceHeadGestureObserveService;
    /**
     * Used only for commands (sound mode and volume sync); no listener is registered on it.
     */
    private Xea20DeviceSettingsObserveService mXea20DeviceSettingsObserveService;
    /**
     * Queried only by the IsNewFirmwareAvailable action; nothing is registered on it.
     */
    private Xea20DeviceFirmwareObserveService mXea20DeviceFirmwareObserveService;

    /**
     * FullPath Definitions.
     * <p>
     * Should be defined here since this enum contains hierarchical information.
     * </p>
     */
    public enum EventKey {
        /**
         * The key listener does not look anything up in this enum; it uses the service's key
         * string as the event name unchanged.
         */
        RIGHT_SINGLE_TAP("System.Xea20DeviceModule.Key.RightSingleTap"),
        RIGHT_DOUBLE_TAP("System.Xea20DeviceModule.Key.RightDoubleTap"),
        RIGHT_TRIPLE_TAP("System.Xea20DeviceModule.Key.RightTripleTap"),
        RIGHT_LONG_PRESS("System.Xea20DeviceModule.Key.RightLongPress"),
        RIGHT_RELEASE("System.Xea20DeviceModule.Key.RightRelease"),

        LEFT_SINGLE_TAP("System.Xea20DeviceModule.Key.LeftSingleTap"),
        LEFT_DOUBLE_TAP("System.Xea20DeviceModule.Key.LeftDoubleTap"),
        LEFT_TRIPLE_TAP("System.Xea20DeviceModule.Key.LeftTripleTap"),
        LEFT_LONG_PRESS("System.Xea20DeviceModule.Key.LeftLongPress"),
        LEFT_RELEASE("System.Xea20DeviceModule.Key.LeftRelease");


        /** Full-path. */
        private final String mFullPath;

        /**
         * Constructor.
         *
         * @param fullPath
         *         Full-path.
         */
        private EventKey(final String fullPath) {
            mFullPath = fullPath;
        }

        /**
         * @return Full-path.
         */
        public String getFullPath() {
            return mFullPath;
        }
    }

    /**
     * FullPath Definitions.
     * <p>
     * Should be defined here since this enum contains hierarchical information.
     * </p>
     */
    public enum EventHeadGesture {
        /**
         * Constant names must equal GestureType constant names exactly, because the gesture
         * listener maps between them with valueOf(gestureType.name()); for example, GestureType
         * NOD becomes "System.Xea20DeviceModule.HeadGesture.Nod".
         */
        NOD("System.Xea20DeviceModule.HeadGesture.Nod"),
        SWING("System.Xea20DeviceModule.HeadGesture.Swing"),
        RIGHT("System.Xea20DeviceModule.HeadGesture.Right"),
        LEFT("System.Xea20DeviceModule.HeadGesture.Left");

        /** Full-path. */
        private final String mFullPath;

        /**
         * Constructor.
         *
         * @param fullPath
         *         Full-path.
         */
        private EventHeadGesture(final String fullPath) {
            mFullPath = fullPath;
        }

        /**
         * @return Full-path.
         */
        public String getFullPath() {
            return mFullPath;
        }
    }


    /**
     * LEVEL names the GetBatteryLevel reply, and RIGHT_LOW is the path used by the low-battery
     * listener.
     */
    enum EventBattery {
        LEVEL("System.Xea20DeviceModule.Battery.Level"),
        RIGHT_LOW("System.Xea20DeviceModule.Battery.RightLow"),
        LEFT_LOW("System.Xea20DeviceModule.Battery.LeftLow");


        /** Full-path. */
        private final String mFullPath;

        /**
         * Constructor.
         *
         * @param fullPath
         *            Full-path.
         */
        private EventBattery(final String fullPath) {
            mFullPath = fullPath;
        }

        /**
         * @return Full-path.
         */
        public String getFullPath() {
            return mFullPath;
        }
    }

    /**
     * FullPath Definitions.
     * <p>
     * Should be defined here since this enum contains hierarchical information.
     * </p>
     */
    public enum EventBluetooth {

        /**
         * The same path serves both the pushed state-change event and the
         * GetBluetoothConnectionState reply, so subscribers get an identical State argument either
         * way.
         */
        CONNECTION("System.Xea20DeviceModule.Bluetooth.Connection");

        /** Full-path. */
        private final String mFullPath;

        /**
         * Constructor.
         *
         * @param fullPath
         *            Full-path.
         */
        private EventBluetooth(final String fullPath) {
            mFullPath = fullPath;
        }

        /**
         * @return Full-path.
         */
        public String getFullPath() {
            return mFullPath;
        }
    }

    public enum EventWear {

        /**
         * The two *_STATE_CHANGE events carry only one side's flag; STATE carries both and is
         * fired from the wearing-state provider after a GetWearingState request.
         */
        LEFT_STATE_CHANGE("System.Xea20DeviceModule.Wear.LeftStateChange"),
        RIGHT_STATE_CHANGE("System.Xea20DeviceModule.Wear.RightStateChange"),
        STATE("System.Xea20DeviceModule.Wear.State");

        /** Full-path. */
        private final String mFullPath;

        /**
         * Constructor.
         *
         * @param fullPath
         *            Full-path.
         */
        private EventWear(final String fullPath) {
            mFullPath = fullPath;
        }

        /**
         * @return Full-path.
         */
        public String getFullPath() {
            return mFullPath;
        }
    }


    public enum EventFirmware {

        /**
         * Event path of the reply to the IsNewFirmwareAvailable action.
         */
        NEW_FIRMWARE("System.Xea20DeviceModule.Firmware.NewFirmware");

        /** Full-path. */
        private final String mFullPath;

        /**
         * Constructor.
         *
         * @param fullPath
         *            Full-path.
         */
        private EventFirmware(final String fullPath) {
            mFullPath = fullPath;
        }

        /**
         * @return Full-path.
         */
        public String getFullPath() {
            return mFullPath;
        }
    }


    /**
     * A function type definition.
     */
    enum Xea20DeviceModuleFuncType {
        /**
         * executeFunction converts the action string with valueOf, so constant names must match
         * action names exactly, including case. "GetBatteryLevel" maps to GetBatteryLevel, while
         * "getBatteryLevel" throws IllegalArgumentException and a null action throws
         * NullPointerException.
         */
        DisableHeadGesture,
        EnableHeadGesture,
        GetBatteryLevel,
        GetWearingState,
        GetBluetoothConnectionState,
        SetSoundMode,
        IsNewFirmwareAvailable,
        EnableVolumeSync
    }

    /**
     * Key Events Listener.
     *
     * Notify key event.
     */
    private final Xea20DeviceKeyObserveService.OnKeyEventListener mOnKeyEventListener =
            new Xea20DeviceKeyObserveService.OnKeyEventListener() {

        /**
         * Call on key tap.
         *
         * @param key Tap key name.
         */
        @Override
        public void onTapped(final String key) {
            // Logs the raw key string before forwarding it.
            EgfwLog.d(TAG, "keyEvent :" + key);

            // The key string itself becomes the event name, and no arguments are attached.
            fireNonFunctionEvent(key);
        }
    };

    /**
     * Head gesture Events Listener.
     *
     * Notify head gesture event.
     */
    private final Xea20DeviceHeadGestureObserveService.OnGestureEventListener mOnGestureEventListener =
            new Xea20DeviceHeadGestureObserveService.OnGestureEventListener() {

        /**
         * Call on head gesture.
         *
         * @param gestureType gesture type.
         * @param operationType operation type.
         */
        @Override
        public void onGestured(final Xea20DeviceHeadGestureObserveService.GestureType gestureType,
                final Xea20DeviceHeadGestureObserveService.OperationType operationType) {
            // Both parameters are dereferenced here, so the service must never pass null.
            EgfwLog.d(TAG, "onGestured : gestureType - " + gestureType.name() +
                    " operationType - " + operationType.getValue());

            // Starts as null only to satisfy definite assignment; the catch returns, so gesture is
            // always set below.
            EventHeadGesture gesture = null;
            try {
                gesture = EventHeadGesture.valueOf(gestureType.name());
            } catch (IllegalArgumentException e) {
                // A gesture type with no matching EventHeadGesture constant is logged and dropped,
                // and no event is fired.
                EgfwLog.e(TAG, "Non defined gesture type : " + gestureType.name());
                return;
            }

            // The cast to Object lets singletonMap infer Map<String, Object>; the map is immutable
            // and holds one entry.
            final Map<String, Object> arguments =
                    Collections.singletonMap(HEAD_GESTURE_KEY_OPERATION_TYPE,
                            (Object)operationType.getValue());
            fireNonFunctionEvent(gesture.getFullPath(), arguments);
        }
    };

    /**
     * Wear status event Listener.
     *
     * Notify wear status event.
     */
    private final Xea20DeviceWearObserveService.OnWearStateChangeEventListener
        mOnWearEventListener = new Xea20DeviceWearObserveService.OnWearStateChangeEventListener() {

            /**
             * Call on left wear status change.
             *
             * @param status changed wear status.
             */
            @Override
            public void onLeftStateChanged(final boolean status) {
                EgfwLog.d(TAG, "onLeftStateChanged : isLeftWear - " + status);

                // A new mutable map is built for each callback, holding only the left flag, for
                // example IsLeftWear="true".
                final Map<String, Object> arguments = new HashMap<String, Object>();
                arguments.put(KEY_IS_LEFT_WEAR, String.valueOf(status));
                fireNonFunctionEvent(EventWear.LEFT_STATE_CHANGE.getFullPath(), arguments);
            }

            /**
             * Call on right wear status change.
             *
             * @param status changed wear status.
             */
            @Override
            public void onRightStateChanged(final boolean status) {
                EgfwLog.d(TAG, "onRightStateChanged : isRightWear - " + status);

                // Mirrors the left handler, but uses the right-side key and the RIGHT_STATE_CHANGE
                // path.
                final Map<String, Object> arguments = new HashMap<String, Object>();
                arguments.put(KEY_IS_RIGHT_WEAR, String.valueOf(status));
                fireNonFunctionEvent(EventWear.RIGHT_STATE_CHANGE.getFullPath(), arguments);
            }
        };

    /**
     * Wearing state provider.
     *
     * Notify wear status event.
     */
    private final Xea20DeviceWearObserveService.WearingStateProvider mWearingStateProvider =
            new Xea20DeviceWearObserveService.WearingStateProvider() {

            /**
             * Callback function for Wearing status get request event.
             *
             * This function is called when Wearing status is notified.
             *
             */
            @Override
            public void notify(final boolean isLeftWearing,
                    final boolean isRightWearing) {

                // Output left and right wearing information to the log.
                EgfwLog.d(TAG, "notify: isLeftWearing=" + isLeftWearing + " "
                        + "isRightWearing=" + isRightWearing);

                // Both flags go into one STATE event; for example, left worn and right not worn
                // gives IsLeftWear="true" and IsRightWear="false".
                final Map<String, Object> arguments = new HashMap<String, Object>();
                arguments.put(KEY_IS_LEFT_WEAR, String.valueOf(isLeftWearing));
                arguments.put(KEY_IS_RIGHT_WEAR, String.valueOf(isRightWearing));
                fireNonFunctionEvent(EventWear.STATE.getFullPath(), arguments);
            }
        };

    /**
     * Low Battery Events Listener.
     *
     * Notify low battery event.
     */
    private final Xea20DeviceBatteryObserveService.LowBatteryListener mLowBatteryEventListener =
            new Xea20DeviceBatteryObserveService.LowBatteryListener() {
        // Every low-battery callback is published under RIGHT_LOW, with the level as a string
        // under Level; for example, 15 becomes "15".
        @Override
        public void onLowBattery(final int level) {
            EgfwLog.d(TAG, "onLowBattery :" + level);

            final Map<String, Object> arguments = new HashMap<String, Object>();
            arguments.put(KEY_BATTERY_LEVEL, String.valueOf(level));
            fireNonFunctionEvent(EventBattery.RIGHT_LOW.getFullPath(), arguments);
        }
    };

    /**
     * Connection State Changed Events Listener.
     *
     * Notify connection state changed event.
     */
    private final Xea20DeviceConnectObserveService.ConnectionStateChangedListener
            mConnectionStateChangedEventListener =
            new Xea20DeviceConnectObserveService.ConnectionStateChangedListener() {
        // state must be non-null, because its name() is both logged and sent as the State
        // argument.
        @Override
        public void onConnectionStateChanged(final Xea20DeviceConnectObserveService.ConnectionState state) {

            EgfwLog.d(TAG, "onConnectionStateChanged :" + state.name());

            // 変更BluetoothConnectionState
            final Map<String, Object> arguments = new HashMap<String, Object>();
            arguments.put(KEY_BLUETOOTH_STATE, state.name());
            fireNonFunctionEvent(EventBluetooth.CONNECTION.getFullPath(), arguments);
        }
    };

    /**
     * Logs, maps the action to a function type, runs the matching handler, then reports COMPLETE.
     * Exceptions thrown by handlers, such as IllegalArgumentException for bad parameters,
     * propagate without being wrapped.
     */
    @Override
    protected AbstractCancelableModule.FunctionResult executeFunction(ExecutionContext context, String action,
            Map<String, Object> params) throws ModuleException {

        EgfwLog.d(TAG, "Executing func=" + action + " " +
                "action=" + context.getActionName());

        // An unknown action throws here, before any service is touched.
        final Xea20DeviceModuleFuncType funcType = Xea20DeviceModuleFuncType.valueOf(action);
        switch (funcType) {
            case DisableHeadGesture:
                executeDisableHeadGesture(params);
                break;
            case EnableHeadGesture:
                executeEnableHeadGesture(params);
                break;
            case GetBatteryLevel:
                executeGetBatteryLevelEvent(context);
                break;
            case GetWearingState:
                // No reply is bound to context; the answer arrives later, as a STATE non-function
                // event from mWearingStateProvider.
                executeRequestGetWearingState();
                break;
            case GetBluetoothConnectionState:
                executeGetBluetoothConnectionEvent(context);
                break;
            case SetSoundMode:
                executeSetSoundModeEvent(params);
                break;
            case EnableVolumeSync:
                executeEnableVolumeSyncEvent(params);
                break;
            case IsNewFirmwareAvailable:
                executeIsNewFirmwareAvailableEvent(context);
                break;
            // All eight function types have a case, so this is reached only if a constant is added
            // without a matching case.
            default:
                throw new IllegalArgumentException("Should not reach here.");
        }

        // COMPLETE is returned even for GetWearingState, whose result comes only through the
        // provider callback.
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    /**
     * Return firmware update state.
     *
     * @param context execution context.
     * @throws ModuleException module exception.
     */
    private void executeIsNewFirmwareAvailableEvent(ExecutionContext context)
            throws ModuleException {
        EgfwLog.i(TAG, "executeIsNewFirmwareAvailableEvent");

        // The service is queried synchronously, and its answer is sent straight back.
        boolean isNewFirmwareAvailable = mXea20DeviceFirmwareObserveService.isNewFirmwareAvailable();

        final Map<String, Object> resultArgs = new HashMap<String, Object>();
        resultArgs.put(IS_NEW_FIRMWARE_AVAILABLE, String.valueOf(isNewFirmwareAvailable));
        // fireFunctionEvent receives the caller's context, which ties the reply to the action that
        // asked for it.
        fireFunctionEvent(context, EventFirmware.NEW_FIRMWARE.getFullPath(), resultArgs);
    }


    /**
     * Execute enable volume sync.
     *
     * @param params parameters.
     */
    private void executeEnableVolumeSyncEvent(final Map<String, Object> params) {
        EgfwLog.i(TAG, "executeEnableVolumeSyncEvent");

        // A non-String value fails the cast with ClassCastException; a missing value is caught
        // just below.
        final String rule = (String) params.get(ENABLE_VOLUME_SYNC_PARAM_KEY);
        if (rule == null) {
            EgfwLog.w(TAG, "executeEnableVolumeSyncEvent: rule is not selected.");
            throw new IllegalArgumentException("Should not reach here.");
        }
        EgfwLog.i(TAG, "executeEnableVolumeSyncEvent: rule=" + rule);

        // Only the three exact, case-sensitive rule names are accepted and forwarded unchanged;
        // for example, "SyncToHfp" passes and "synctohfp" throws.
        switch (rule) {
            case "Disable":
            case "SyncToA2dp":
            case "SyncToHfp":
                mXea20DeviceSettingsObserveService.enableVolumeSync(rule);
                break;
            default:
                throw new IllegalArgumentException("Should not reach here.");
        }
    }

    /**
     * Execute set sound mode.
     *
     * @param params parameters.
     */
    private void executeSetSoundModeEvent(final Map<String, Object> params) {
        EgfwLog.i(TAG, "executeSetSoundModeEvent");

        // A non-String value fails the cast; a missing mode throws IllegalArgumentException below.
        final String mode = (String) params.get(SET_SOUND_MODE_PARAM_KEY);
        if (mode == null) {
            EgfwLog.w(TAG, "executeSetSoundModeEvent: mode is not selected.");
            throw new IllegalArgumentException("Should not reach here.");
        }
        EgfwLog.i(TAG, "executeSetSoundModeEvent: mode=" + mode);

        // The mode string is forwarded unchanged only if it is exactly "Normal", "Private" or
        // "Public"; any other value throws before the service is called.
        switch (mode) {
            case "Normal":
            case "Private":
            case "Public":
                mXea20DeviceSettingsObserveService.setSoundMode(mode);
                break;
            default:
                throw new IllegalArgumentException("Should not reach here.");
        }
    }

    /**
     * Execute Get Bluetooth Connection State.
     *
     * @param context execution context.
     * @throws ModuleException module exception.
     */
    private void executeGetBluetoothConnectionEvent(ExecutionContext context)
            throws ModuleException {
        EgfwLog.i(TAG, "executeGetBluetoothConnectionEvent");

        // The reply carries the state's constant name under State, the same shape as the pushed
        // connection event.
        final Xea20DeviceConnectObserveService.ConnectionState state =
                mXea20DeviceConnectObserveService.getConnectionState();
        final Map<String, Object> resultArgs = new HashMap<String, Object>();
        resultArgs.put(KEY_BLUETOOTH_STATE, state.name());
        fireFunctionEvent(context, EventBluetooth.CONNECTION.getFullPath(), resultArgs);
    }

    /**
     * Request Get Wearing State.
     *
     */
    private void executeRequestGetWearingState() {
        // No result is returned here. The request makes the wear service call
        // mWearingStateProvider.notify, which publishes STATE.
        EgfwLog.i(TAG, "executeRequestGetWearingState");

        // Sends a Wearing status acquisition request.
        mXea20DeviceWearObserveService.requestGetWearingState();
    }

    /**
     * Execute Get Battery Level.
     *
     * @param context execution context.
     * @throws ModuleException module exception.
     */
    private void executeGetBatteryLevelEvent(ExecutionContext context) throws ModuleException {
        EgfwLog.i(TAG, "executeGetBatteryLevelEvent");

        // The left level is fixed at -1, and only the right level is read from the service. If the
        // service returns 80, the reply is LeftLevel="-1" and RightLevel="80".
        int leftRawLevel = -1;
        int rightRawLevel = mXea20DeviceBatteryObserveService.getBatteryLevel();
        final Map<String, Object> resultArgs = new HashMap<String, Object>();
        resultArgs.put(KEY_BATTERY_LEFT_LEVEL, String.valueOf(leftRawLevel));
        resultArgs.put(KEY_BATTERY_RIGHT_LEVEL, String.valueOf(rightRawLevel));
        fireFunctionEvent(context, EventBattery.LEVEL.getFullPath(), resultArgs);
    }

    /**
     * Disable Head Gesture.
     *
     * @param params parameters.
     */
    private void executeDisableHeadGesture(final Map<String, Object> params) {
        EgfwLog.i(TAG, "executeDisableHeadGesture");

        // The OperationType parameter is cast to String and converted with fromValue; the enable
        // handler uses the same conversion.
        final Xea20DeviceHeadGestureObserveService.OperationType operation =
                Xea20DeviceHeadGestureObserveService.OperationType.fromValue(
                (String) params.get(HEAD_GESTURE_KEY_OPERATION_TYPE));

        // operation is dereferenced here, so fromValue must return a non-null value for the call
        // to reach the service.
        EgfwLog.d(TAG, "disableHeadGesture:OperationType - " + operation.getValue());
        mXea20DeviceHeadGestureObserveService.disableHeadGesture(operation);
    }

    /**
     * Enable Head Gesture.
     *
     * @param params parameters.
     */
    private void executeEnableHeadGesture(final Map<String, Object> params) {
        EgfwLog.i(TAG, "executeEnableHeadGesture");

        // Mirrors the disable handler, but calls enableHeadGesture instead.
        final Xea20DeviceHeadGestureObserveService.OperationType operation =
                Xea20DeviceHeadGestureObserveService.OperationType.fromValue(
                (String) params.get(HEAD_GESTURE_KEY_OPERATION_TYPE));
        EgfwLog.d(TAG, "enableHeadGesture:OperationType - " + operation.getValue());
        mXea20DeviceHeadGestureObserveService.enableHeadGesture(operation);
    }

    /**
     * Looks up every service first and registers listeners only afterwards. A failed lookup
     * therefore aborts before any listener is attached.
     */
    @Override
    protected void initializeModule(ModuleContext context) throws ModuleException {

        EgfwLog.d(TAG, "initialize");

        // Acquires the services to be used.
        try {
            // All seven lookups share one try, so a PlatformException from any of them becomes a
            // ModuleException, and later fields stay unassigned.
            mXea20DeviceService = context.getPlatform().findService(
                    Xea20DeviceKeyObserveService.class);
            mXea20DeviceBatteryObserveService = context.getPlatform().findService(
                    Xea20DeviceBatteryObserveService.class);
            mXea20DeviceConnectObserveService = context.getPlatform().findService(
                    Xea20DeviceConnectObserveService.class);
            mXea20DeviceWearObserveService = context.getPlatform().findService(
                    Xea20DeviceWearObserveService.class);
            mXea20DeviceHeadGestureObserveService = context.getPlatform().findService(
                    Xea20DeviceHeadGestureObserveService.class);
            mXea20DeviceSettingsObserveService = context.getPlatform().findService(
                    Xea20DeviceSettingsObserveService.class);
            mXea20DeviceFirmwareObserveService = context.getPlatform().findService(
                    Xea20DeviceFirmwareObserveService.class);
        } catch (PlatformException e) {
            // The cause is kept by wrapping the exception, so the framework sees why
            // initialization failed.
            throw new ModuleException(e);
        }

        // Key Event Listener: Start / Restart
        mXea20DeviceService.registerListener(mOnKeyEventListener);

        // Start / Restart head gesture provider
        mXea20DeviceHeadGestureObserveService.registerListener(mOnGestureEventListener);

        // Start / Restart wear provider
        mXea20DeviceWearObserveService.registerListener(mOnWearEventListener);

        // Start / Restart wearing state provider
        mXea20DeviceWearObserveService.setProvider(mWearingStateProvider);

        // Registration of the Low Battery Event Listener.
        mXea20DeviceBatteryObserveService.registerListener(mLowBatteryEventListener);

        // Registration of the connection state changed Event Listener.
        mXea20DeviceConnectObserveService.registerListener(mConnectionStateChangedEventListener);
    }

    /**
     * Does no preparation and reports COMPLETE for every action, including unknown ones; action
     * names are checked only in executeFunction.
     */
    @Override
    protected AbstractCancelableModule.FunctionResult prepareFunction(ExecutionContext context, String action,
                                             Map<String, Object> params) {

        EgfwLog.d(TAG, "Preparing func=" + action);
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    /**
     * Unregisters the five listeners attached in initializeModule, passing back the same final
     * listener instances so that each service can match them.
     */
    @Override
    protected void terminateModule(ModuleContext context) {

        // Key Event Listener: Finish
        mXea20DeviceService.unregisterListener(mOnKeyEventListener);

        // Finish head gesture listener
        mXea20DeviceHeadGestureObserveService.unregisterListener(mOnGestureEventListener);

        // Finish wear listener
        mXea20DeviceWearObserveService.unregisterListener(mOnWearEventListener);

        // Deletion of the Low Battery Event Listener.
        mXea20DeviceBatteryObserveService.unregisterListener(mLowBatteryEventListener);

        // Deletion of the connection state changed Event Listener.
        mXea20DeviceConnectObserveService.unregisterListener(mConnectionStateChangedEventListener);

        // Logged only after all listeners have been removed.
        EgfwLog.d(TAG, "terminate");
    }

}
// CHECKSTYLE:ON
