/*
 * Bridges an event-driven module framework to phone-level services: it looks up three platform
 * services at initialization, turns named function calls into calls on those services, and reports
 * results back as events. Each call arrives as a function name, which executeFunction maps through
 * FuncType to one private handler. Query handlers read a value and fire a function event on the
 * caller's execution context, while command handlers only invoke the service. Listener and
 * callback fields are registered in initializeModule and removed in terminateModule, and they turn
 * service-side changes into events not tied to any call. Every payload value is sent as a string.
 */
package com.velnenor.eg.xea20.module.smartphonedevice;

import android.os.SystemClock;

import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.spi.platform.PlatformException;
import com.velnenor.eg.xea20.module.BaseModule;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.sco.ScoObserveService;
import com.velnenor.eg.xea20.pfservice.sco.ScoService;
import com.velnenor.eg.xea20.pfservice.settings.SettingsService;
import com.velnenor.eg.xea20.pfservice.smartphonedevice.SmartPhoneDeviceService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SmartPhoneDeviceModule extends BaseModule {
    /**
     * Tag passed to every EgfwLog call so that log lines can be traced to this class.
     */
    private static final Class<?> CLASS_TAG =
            SmartPhoneDeviceModule.class;

    /**
     * Delay in milliseconds between a successful synchronous SCO start and its result event; both
     * synchronous start handlers use it, and a failed start is reported with no delay.
     */
    private static final int SCO_SYNC_START_RESULT_EVENT_WAIT_TIME = 500;

    /**
     * Full event paths fired by this module. The open and close pair comes from the SCO state
     * listener, the result paths come from the SCO handlers, and the focus and current-state paths
     * come from their own listener or handler.
     */
    private static final String OTHER_APP_USE_SCO_OPEN_EVENT =
            "System.SmartPhoneDeviceModule.OtherAppUseSco.Open";
    private static final String OTHER_APP_USE_SCO_CLOSE_EVENT =
            "System.SmartPhoneDeviceModule.OtherAppUseSco.Close";
    private static final String SCO_START_RESULT_EVENT =
            "System.SmartPhoneDeviceModule.Sco.StartResult";
    private static final String SCO_STOP_RESULT_EVENT =
            "System.SmartPhoneDeviceModule.Sco.StopResult";
    private static final String SCO_SYNC_START_RESULT_EVENT =
            "System.SmartPhoneDeviceModule.Sco.SyncStartResult";
    private static final String SCO_SYNC_STOP_RESULT_EVENT =
            "System.SmartPhoneDeviceModule.Sco.SyncStopResult";
    private static final String SCO_SYNC_START_FOR_CLOVA_MESSAGE_RESULT_EVENT =
            "System.SmartPhoneDeviceModule.Sco.SyncStartForClovaMessageResult";
    private static final String AUDIO_FOCUS_CHANGE_EVENT =
            "System.SmartPhoneDeviceModule.AudioFocus.Change";
    private static final String OTHER_APP_USE_SCO_CURRENT_STATE_EVENT =
            "System.SmartPhoneDeviceModule.OtherAppUseSco.CurrentState";

    /**
     * Payload keys for the SCO result and current-state events; their values are booleans passed
     * through String.valueOf, so a receiver sees "true" or "false".
     */
    private static final String SCO_RESULT_IS_SUCCEED_KEY = "IsSucceed";
    private static final String OTHER_APP_USE_SCO_CURRENT_STATE_KEY = "OtherAppUseSco";
    /**
     * Parameter key whose value must name a SettingsService.Key constant for
     * StartOtherVoiceEngine.
     */
    private static final String KEY_KEY_NAME = "KeyName";

    /**
     * Keys shared within the package; KEY_REQUEST_FOCUS_TYPE is read from the call parameters, and
     * the others are written into outgoing event payloads.
     */
    static final String KEY_REQUEST_FOCUS_TYPE = "RequestFocusType";
    static final String KEY_CHANGE_FOCUS_TYPE = "ChangeFocusType";
    static final String KEY_LEVEL = "Level";
    static final String KEY_IS_CONNECTED = "IsConnected";
    static final String KEY_IS_ON = "IsOn";

    /**
     * Function names accepted by executeFunction. Each incoming name must match a constant
     * exactly, because FuncType.valueOf does the lookup and throws IllegalArgumentException for
     * any other name, including one that differs only in case.
     */
    enum FuncType {
        GetBatteryLevel,
        GetDisplayState,
        GetOtherAppUseSco,
        StartSco,
        StopSco,
        StartScoSync,
        StopScoSync,
        StartOtherVoiceEngine,
        RequestAudioFocus,
        AbandonAudioFocus,
        RequestAudioFocusByStreamVoiceCall,
        AbandonAudioFocusByStreamVoiceCall,
        IsConnectedNetwork,
        RegisterConnectivityReceiver,
        UnregisterConnectivityReceiver,
        RegisterAudioStateChangedReceiver,
        UnregisterAudioStateChangedReceiver,
        StartScoSyncForClovaMessage
    }

    /**
     * ConnectionState answers an IsConnectedNetwork call, while ConnectionStateChange is fired by
     * the network listener each time the service reports a change.
     */
    enum EventNetwork {
        ConnectionState("System.SmartPhoneDeviceModule.Network.ConnectionState"),
        ConnectionStateChange("System.SmartPhoneDeviceModule.Network.ConnectionStateChange");
        private final String mFullPath;

        EventNetwork(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    /**
     * Display event path fired in reply to GetDisplayState, with the state under KEY_IS_ON.
     */
    enum EventDisplay {
        State("System.SmartPhoneDeviceModule.Display.State");
        private final String mFullPath;

        EventDisplay(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    /**
     * Unlike the other event enums this one is public, and its event is fired with no payload map.
     */
    public enum EventBluetoothHeadset {
        AudioStateChanged("System.SmartPhoneDeviceModule.AudioState.Changed");
        private final String mFullPath;

        EventBluetoothHeadset(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    /**
     * Low is fired by the alert listener without any call, and Level only in reply to
     * GetBatteryLevel; both carry the level under KEY_LEVEL.
     */
    enum EventBattery {
        Low("System.SmartPhoneDeviceModule.Battery.Low"),
        Level("System.SmartPhoneDeviceModule.Battery.Level");
        private final String mFullPath;

        EventBattery(String fullPath) {
            mFullPath = fullPath;
        }

        public String getFullPath() {
            return mFullPath;
        }
    }

    /**
     * Service references filled in by initializeModule; they stay null until then, so every
     * handler and terminateModule depend on initialization having succeeded.
     */
    private SmartPhoneDeviceService mSmartPhoneDeviceService;

    private ScoObserveService mScoObserveService;

    private ScoService mScoService;

    /**
     * Each listener is held in a final field so that the same instance given to the service at
     * registration is the one passed back at unregistration.
     */
    private final SmartPhoneDeviceService.SmartPhoneBatteryAlertListener mAlertListener
            = new SmartPhoneDeviceService.SmartPhoneBatteryAlertListener() {
        @Override
        public void onBatteryAlert(int level) {
            // Forwards the level the service reports; for example, 15 becomes the string "15"
            // under KEY_LEVEL.
            fireNonFunctionEvent(
                    EventBattery.Low.getFullPath(),
                    Collections.singletonMap(KEY_LEVEL, String.valueOf(level)));
        }
    };

    private final ScoObserveService.ScoStateListener mScoStateListener
            = new ScoObserveService.ScoStateListener() {
        @Override
        public void onScoStateChanged(ScoObserveService.ScoState state, boolean isOhterAppScoRequest) {
            // Which state changes become events is decided in fireScoStateChangedEvent, not here.
            fireScoStateChangedEvent(state, isOhterAppScoRequest);
        }
    };

    private final SmartPhoneDeviceService.AudioFocusChangeListener mAudioFocusChangeListener
            = new SmartPhoneDeviceService.AudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(SmartPhoneDeviceService.AudioFocusChangeType changeFocusType) {
            // The change type goes through String.valueOf, so the payload holds its string form,
            // or "null" if the service passes null.
            fireNonFunctionEvent(
                    AUDIO_FOCUS_CHANGE_EVENT,
                    Collections.singletonMap(KEY_CHANGE_FOCUS_TYPE, String.valueOf(changeFocusType)));
        }
    };

    private final SmartPhoneDeviceService.BluetoothHeadsetAudioStateChangedCallback mAudioStateChangedCallback
            = new SmartPhoneDeviceService.BluetoothHeadsetAudioStateChangedCallback() {
        @Override
        public void onAudioStateChanged() {
            // The callback passes no data, so the resulting event carries no payload either.
            EgfwLog.d(CLASS_TAG, "onAudioStateChanged called");
            fireAudioStateChangedEvent();
        }
    };

    private final SmartPhoneDeviceService.NetworkStateChangeListener mNetworkStateChangeListener
            = new SmartPhoneDeviceService.NetworkStateChangeListener() {
        @Override
        public void onNetworkStateChange(boolean isConnected) {
            // For example, isConnected true becomes "true" under KEY_IS_CONNECTED; the
            // ConnectionState reply uses the same key, so receivers can read both events alike.
            fireNonFunctionEvent(
                    EventNetwork.ConnectionStateChange.getFullPath(),
                    Collections.singletonMap(KEY_IS_CONNECTED, String.valueOf(isConnected)));
        }
    };

    /**
     * No preparation step is needed because all the work happens in executeFunction, so this
     * returns COMPLETE at once.
     */
    @Override
    protected AbstractCancelableModule.FunctionResult prepareFunction(ExecutionContext executionContext,
                                          String functionName, Map<String, Object> parameters) {
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected AbstractCancelableModule.FunctionResult executeFunction(
            ExecutionContext executionContext, String functionName, Map<String, Object> parameters)
            throws ModuleException {

        AbstractCancelableModule.FunctionResult result;
        // Throws IllegalArgumentException for names outside FuncType before anything is logged or
        // run.
        FuncType function = FuncType.valueOf(functionName);
        EgfwLog.d(CLASS_TAG, "executeFunction: " + functionName);

        // Each case delegates to one handler. Every handler here returns COMPLETE, so callers see
        // either COMPLETE or an exception, and any real outcome travels in an event.
        switch (function) {
            case GetBatteryLevel:
                result = executeGetBatteryLevel(executionContext);
                break;

            case GetDisplayState:
                result = executeGetDisplayState(executionContext);
                break;

            case GetOtherAppUseSco:
                result = executeGetOtherAppUseSco(executionContext);
                break;

            case StartSco:
                result = executeStartSco(executionContext);
                break;

            case StopSco:
                result = executeStopSco(executionContext);
                break;

            case StartScoSync:
                result = executeStartScoSync(executionContext);
                break;

            case StartScoSyncForClovaMessage:
                result = executeStartScoSyncForClovaMessage(executionContext);
                break;

            case StopScoSync:
                result = executeStopScoSync(executionContext);
                break;

            case StartOtherVoiceEngine:
                result = executeStartOtherVoiceEngine(parameters);
                break;

            case RequestAudioFocus:
                // Only the presence of the key is checked. A present but null value reaches the
                // String switch in executeRequestAudioFocus and throws NullPointerException there,
                // and a non-String value fails the cast with ClassCastException.
                if (!parameters.containsKey(KEY_REQUEST_FOCUS_TYPE)) {
                    throw new IllegalArgumentException(
                            "There is no parameters for " + functionName);
                }
                result = executeRequestAudioFocus(executionContext,
                        (String) parameters.get(KEY_REQUEST_FOCUS_TYPE));
                break;

            case AbandonAudioFocus:
                result = executeAbandonAudioFocus(executionContext);
                break;

            case RequestAudioFocusByStreamVoiceCall:
                result = executeRequestAudioFocusByStreamVoiceCall();
                break;

            case AbandonAudioFocusByStreamVoiceCall:
                result = executeAbandonAudioFocusByStreamVoiceCall();
                break;

            case IsConnectedNetwork:
                result = executeIsConnectedNetwork(executionContext);
                break;

            case RegisterConnectivityReceiver:
                result = executeRegisterConnectivityReceiver();
                break;

            case UnregisterConnectivityReceiver:
                result = executeUnregisterConnectivityReceiver();
                break;

            case RegisterAudioStateChangedReceiver:
                result = executeRegisterAudioStateChangedReceiver();
                break;

            case UnregisterAudioStateChangedReceiver:
                result = executeUnregisterAudioStateChangedReceiver();
                break;

            // Every FuncType constant has a case, so this is hit only if a constant is added
            // without a matching case.
            default:
                throw new IllegalArgumentException("Should not reach here.");
        }
        return result;
    }

    /**
     * Thin pass-through to the service; no event is fired, so the caller gets only COMPLETE.
     */
    private AbstractCancelableModule.FunctionResult executeUnregisterAudioStateChangedReceiver() {
        mSmartPhoneDeviceService.unregisterReceiverActionAudioStateChanged();
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    /**
     * The module keeps no record of whether the receiver is already registered, so repeated calls
     * go straight to the service.
     */
    private AbstractCancelableModule.FunctionResult executeRegisterAudioStateChangedReceiver() {
        mSmartPhoneDeviceService.registerReceiverActionAudioStateChanged();
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    private AbstractCancelableModule.FunctionResult executeStartOtherVoiceEngine(Map<String, Object> parameters) {
        // The KeyName value must be the exact name of a SettingsService.Key constant. Any other
        // string makes valueOf throw IllegalArgumentException, and a missing key passes null,
        // which makes valueOf throw NullPointerException.
        SettingsService.Key key = SettingsService.Key.valueOf(
                (String) parameters.get(KEY_KEY_NAME));
        mSmartPhoneDeviceService.startOtherVoiceEngine(key);

        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    private AbstractCancelableModule.FunctionResult executeUnregisterConnectivityReceiver() {
        mSmartPhoneDeviceService.unregisterConnectivityReceiver();
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    /**
     * terminateModule also unregisters this receiver, so a module that shuts down without an
     * UnregisterConnectivityReceiver call still releases it.
     */
    private AbstractCancelableModule.FunctionResult executeRegisterConnectivityReceiver() {
        mSmartPhoneDeviceService.registerConnectivityReceiver();
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    private AbstractCancelableModule.FunctionResult executeIsConnectedNetwork(ExecutionContext executionContext)
            throws ModuleException {
        // The state is read once and reported through a function event on the caller's context
        // rather than returned; the result stays COMPLETE whatever the state is.
        final boolean isConnected = mSmartPhoneDeviceService.isConnected();

        fireFunctionEvent(executionContext,
                EventNetwork.ConnectionState.getFullPath(),
                Collections.singletonMap(KEY_IS_CONNECTED, String.valueOf(isConnected)));
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    /**
     * This goes to the SCO service rather than to the device service used by RequestAudioFocus,
     * and no result is reported.
     */
    private AbstractCancelableModule.FunctionResult executeRequestAudioFocusByStreamVoiceCall() {
        mScoService.requestAudioFocusByStreamVoiceCall();

        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    private AbstractCancelableModule.FunctionResult executeAbandonAudioFocusByStreamVoiceCall() {
        mScoService.abandonAudioFocusByStreamVoiceCall();

        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    private AbstractCancelableModule.FunctionResult executeGetBatteryLevel(ExecutionContext executionContext)
            throws ModuleException {
        // The level is reported exactly as the service returns it, with no range check; for
        // example, 42 is sent as "42".
        final int level = mSmartPhoneDeviceService.getBatteryLevel();

        fireFunctionEvent(executionContext,
                EventBattery.Level.getFullPath(),
                Collections.singletonMap(KEY_LEVEL, String.valueOf(level)));
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    private AbstractCancelableModule.FunctionResult executeGetDisplayState(ExecutionContext executionContext)
            throws ModuleException {
        // The display state reaches the caller only as the IsOn string, "true" or "false".
        final boolean isOn = mSmartPhoneDeviceService.isDisplayOn();

        fireFunctionEvent(executionContext,
                EventDisplay.State.getFullPath(),
                Collections.singletonMap(KEY_IS_ON, String.valueOf(isOn)));
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    private AbstractCancelableModule.FunctionResult executeGetOtherAppUseSco(final ExecutionContext executionContext)
            throws ModuleException {
        // Reads the observer's flag once and sends it as "true" or "false" under the
        // OtherAppUseSco key.
        final boolean getOtherAppUseSco = mScoObserveService.getOtherAppUseSco();
        final Map<String, Object> modulePublishdata = new HashMap<String, Object>();

        modulePublishdata.put(OTHER_APP_USE_SCO_CURRENT_STATE_KEY, String.valueOf(getOtherAppUseSco));
        fireFunctionEvent(executionContext, OTHER_APP_USE_SCO_CURRENT_STATE_EVENT,
                modulePublishdata);

        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    private AbstractCancelableModule.FunctionResult executeStartSco(final ExecutionContext executionContext) throws ModuleException {
        // The boolean outcome of startSco is reported through the event rather than the
        // FunctionResult, so a failed start still returns COMPLETE.
        final boolean result = mScoService.startSco();
        final Map<String, Object> modulePublishdata = new HashMap<String, Object>();

        modulePublishdata.put(SCO_RESULT_IS_SUCCEED_KEY, String.valueOf(result));
        fireFunctionEvent(executionContext, SCO_START_RESULT_EVENT, modulePublishdata);

        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    private AbstractCancelableModule.FunctionResult executeStopSco(final ExecutionContext executionContext) throws ModuleException {
        // Follows the same steps as executeStartSco but fires the stop result event.
        final boolean result = mScoService.stopSco();
        final Map<String, Object> modulePublishdata = new HashMap<String, Object>();

        modulePublishdata.put(SCO_RESULT_IS_SUCCEED_KEY, String.valueOf(result));
        fireFunctionEvent(executionContext, SCO_STOP_RESULT_EVENT, modulePublishdata);

        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    private AbstractCancelableModule.FunctionResult executeStartScoSync(
            final ExecutionContext executionContext)
            throws ModuleException {
        // The outcome is stored in the payload before any waiting, so the delay below never
        // changes the reported value.
        final boolean result = mScoService.startScoSync();
        final Map<String, Object> modulePublishdata = new HashMap<String, Object>();

        modulePublishdata.put(SCO_RESULT_IS_SUCCEED_KEY, String.valueOf(result));

        // Only a successful start waits SCO_SYNC_START_RESULT_EVENT_WAIT_TIME (500 ms) before the
        // event is fired. SystemClock.sleep blocks the calling thread for that time and does not
        // throw on interrupt, so the call returns about half a second later on success and
        // immediately on failure.
        if (result) {
            SystemClock.sleep(SCO_SYNC_START_RESULT_EVENT_WAIT_TIME);
        }

        fireFunctionEvent(executionContext, SCO_SYNC_START_RESULT_EVENT, modulePublishdata);
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    private AbstractCancelableModule.FunctionResult executeStartScoSyncForClovaMessage(
            final ExecutionContext executionContext)
            throws ModuleException {
        EgfwLog.d(CLASS_TAG, "executeStartScoSyncForClovaMessage called");

        // Runs the same steps as executeStartScoSync, including the 500 ms wait on success; only
        // the event path differs, so receivers can tell the two requests apart.
        final boolean result = mScoService.startScoSync();
        final Map<String, Object> modulePublishdata = new HashMap<String, Object>();

        modulePublishdata.put(SCO_RESULT_IS_SUCCEED_KEY, String.valueOf(result));

        if (result) {
            SystemClock.sleep(SCO_SYNC_START_RESULT_EVENT_WAIT_TIME);
        }

        fireFunctionEvent(executionContext, SCO_SYNC_START_FOR_CLOVA_MESSAGE_RESULT_EVENT, modulePublishdata);
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    private AbstractCancelableModule.FunctionResult executeStopScoSync(final ExecutionContext executionContext) throws ModuleException {
        // Unlike the synchronous start there is no wait; the result event fires as soon as
        // stopScoSync returns.
        final boolean result = mScoService.stopScoSync();
        final Map<String, Object> modulePublishdata = new HashMap<String, Object>();

        modulePublishdata.put(SCO_RESULT_IS_SUCCEED_KEY, String.valueOf(result));
        fireFunctionEvent(executionContext, SCO_SYNC_STOP_RESULT_EVENT, modulePublishdata);

        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    private AbstractCancelableModule.FunctionResult executeRequestAudioFocus(
            ExecutionContext executionContext, String audioFocusType) {
        final SmartPhoneDeviceService.AudioFocusRequestType type;
        // Matching is exact and case-sensitive. "Gain" maps to Gain, but "gain" or any unknown
        // string falls to the default and requests GainTransientMayDuck.
        switch (audioFocusType) {
            case "Gain":
                type = SmartPhoneDeviceService.AudioFocusRequestType.Gain;
                break;

            case "GainTransient":
                type = SmartPhoneDeviceService.AudioFocusRequestType.GainTransient;
                break;

            case "GainTransientMayDuck":
                type = SmartPhoneDeviceService.AudioFocusRequestType.GainTransientMayDuck;
                break;

            default:
                type = SmartPhoneDeviceService.AudioFocusRequestType.GainTransientMayDuck;
                break;
        }

        // No result event is fired here; later changes reported by the service reach callers
        // through mAudioFocusChangeListener.
        mSmartPhoneDeviceService.requestAudioFocus(type);

        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    private AbstractCancelableModule.FunctionResult executeAbandonAudioFocus(
            ExecutionContext executionContext) {
        // The execution context is unused because abandoning needs no type and nothing is reported
        // back.
        mSmartPhoneDeviceService.abandonAudioFocus();
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    /**
     * Started with the other-app flag true fires the open event, and Stopped fires the close event
     * whatever the flag is. Every other combination, such as Started with the flag false, fires
     * nothing.
     */
    private void fireScoStateChangedEvent(ScoObserveService.ScoState state, boolean isOhterAppScoRequest) {
        if ((state == ScoObserveService.ScoState.Started)&&(isOhterAppScoRequest == true)) {
            EgfwLog.d(CLASS_TAG, "fireScoStateChangedEvent OTHER_APP_USE_SCO_OPEN_EVENT");
            fireNonFunctionEvent(OTHER_APP_USE_SCO_OPEN_EVENT);
        }
        else if (state == ScoObserveService.ScoState.Stopped) {
            EgfwLog.d(CLASS_TAG, "fireScoStateChangedEvent OTHER_APP_USE_SCO_CLOSE_EVENT");
            fireNonFunctionEvent(OTHER_APP_USE_SCO_CLOSE_EVENT);
        }
    }

    /**
     * The path comes from EventBluetoothHeadset, and no payload is attached.
     */
    private void fireAudioStateChangedEvent() {
        fireNonFunctionEvent(EventBluetoothHeadset.AudioStateChanged.getFullPath());
    }

    @Override
    protected void initializeModule(ModuleContext moduleContext) throws ModuleException {
        // All three services are looked up before any listener is registered, so a
        // PlatformException from any lookup is rethrown as ModuleException and leaves nothing
        // registered.
        try {
            mSmartPhoneDeviceService =
                    moduleContext.getPlatform().findService(SmartPhoneDeviceService.class);
            mScoObserveService =
                    moduleContext.getPlatform().findService(ScoObserveService.class);
            mScoService =
                    moduleContext.getPlatform().findService(ScoService.class);
        } catch (PlatformException e) {
            throw new ModuleException(e);
        }
        // Five listeners are attached, four to the device service and one to the SCO observer;
        // terminateModule detaches the same instances.
        mSmartPhoneDeviceService.registerBatteryAlertListener(mAlertListener);
        mScoObserveService.registerStateListener(mScoStateListener);
        mSmartPhoneDeviceService.registerAudioFocusChangeListener(mAudioFocusChangeListener);
        mSmartPhoneDeviceService.registerNetworkStateListener(mNetworkStateChangeListener);
        mSmartPhoneDeviceService.registerBluetoothHeadsetAudioStateChangedCallback(mAudioStateChangedCallback);
    }

    @Override
    protected void terminateModule(ModuleContext moduleContext) {
        // Removes the listener instances added in initializeModule and also unregisters the
        // connectivity receiver, which only the RegisterConnectivityReceiver function turns on.
        // This relies on initializeModule having run, since the service fields are null otherwise.
        mSmartPhoneDeviceService.unregisterBatteryAlertListener(mAlertListener);
        mSmartPhoneDeviceService.unregisterAudioFocusChangeListener(mAudioFocusChangeListener);
        mSmartPhoneDeviceService.unregisterNetworkStateListener(mNetworkStateChangeListener);
        mSmartPhoneDeviceService.unregisterConnectivityReceiver();
        mScoObserveService.unregisterStateListener(mScoStateListener);
        mSmartPhoneDeviceService.unregisterBluetoothHeadsetAudioStateChangedCallback(mAudioStateChangedCallback);
    }
}
