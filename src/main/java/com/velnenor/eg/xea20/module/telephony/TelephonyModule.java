/*
 * Bridges the platform telephony service to the module framework: initializeModule looks up the
 * service and registers a call-state listener, and terminateModule unregisters it. Call-state
 * changes pushed by the service become unsolicited StateChange events. executeFunction dispatches
 * requested function names to handlers that query the service and answer with function events tied
 * to the caller's context. The GetCallState reply and the pushed change use one payload shape: a
 * CallState value, plus caller details only while ringing.
 */
package com.velnenor.eg.xea20.module.telephony;

import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.spi.platform.PlatformException;
import com.velnenor.eg.xea20.module.BaseModule;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.telephony.TelephonyService;

import java.util.HashMap;
import java.util.Map;

/**
 * Telephony module. Controls operation for telephony events and functions.
 */
public class TelephonyModule extends BaseModule {

    private static final Class<?> CLASS_TAG = TelephonyModule.class;

    /**
     * Raised without a requesting context each time the service reports a call-state change.
     */
    private static final String CALL_STATE_CHANGE_EVENT =
            "System.TelephonyModule.CallState.StateChange";
    /**
     * Sent only as the reply to a GetCallState request.
     */
    private static final String CALL_STATE_CURRENT_STATE_EVENT =
            "System.TelephonyModule.CallState.CurrentState";
    /**
     * GetLastMissedCall answers with either this event, carrying call-log details, or the NotExist
     * event below, which carries no parameter map.
     */
    private static final String MISSED_CALL_EXIST_EVENT =
            "System.TelephonyModule.MissedCall.Exist";
    private static final String MISSED_CALL_NOT_EXIST_EVENT =
            "System.TelephonyModule.MissedCall.NotExist";

    // Parameters
    private static final String KEY_READ_OUT_TEXT = "ReadOutText";

    // Reference to service
    private TelephonyService mTelephonyService;

    /**
     * Functions
     */
    public enum Functions {
        /**
         * Constant names must match incoming function names exactly, because executeFunction maps
         * them with Functions.valueOf.
         */
        GetCallState,
        GetLastMissedCall,
        ReadoutCallerName,
    }

    /**
     * Forwards each service callback straight into fireCallStateChanged; it is held in a field so
     * terminateModule can unregister the same instance that was registered.
     */
    private TelephonyService.PfsCallStateListener mPfsCallStateListener =
            new TelephonyService.PfsCallStateListener() {
        @Override
        public void onCallStateChanged(TelephonyService.CallStateInfo callStateInfo) {
            fireCallStateChanged(callStateInfo);
        }
    };

    /**
     * No function needs preparation, so every request is reported complete at once.
     */
    @Override
    protected AbstractCancelableModule.FunctionResult prepareFunction(ExecutionContext context, String functionName, Map<String, Object> functionParameter) {
        EgfwLog.d(CLASS_TAG, "prepareFunction");
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected void initializeModule(ModuleContext moduleContext) throws ModuleException {
        EgfwLog.d(CLASS_TAG, "initializeModule");
        try {
            mTelephonyService =
                    moduleContext.getPlatform().findService(TelephonyService.class);
            mTelephonyService.registerStateListener(mPfsCallStateListener);
        } catch (PlatformException e) {
            // Platform lookup failures are rethrown as ModuleException so they surface through
            // initializeModule's declared exception type.
            throw new ModuleException(e);
        }
    }

    @Override
    protected AbstractCancelableModule.FunctionResult executeFunction(ExecutionContext context,
                                             String functionName,
                                             Map<String, Object> functionParameter)
            throws ModuleException {
        EgfwLog.d(CLASS_TAG, "executeFunction:" + functionName);
        // valueOf throws IllegalArgumentException for a name that is not a Functions constant, so
        // unknown names never reach the switch.
        switch (Functions.valueOf(functionName)) {
            case GetCallState:
                handleGetCallState(context);
                break;
            case GetLastMissedCall:
                handleGetLastMissedCall(context);
                break;
            case ReadoutCallerName:
                // Without a ReadOutText entry the request does nothing but is still reported
                // COMPLETE; the value is cast to String, so a value of another type throws
                // ClassCastException.
                if (functionParameter.containsKey(KEY_READ_OUT_TEXT)) {
                    final String readOutText = (String) functionParameter.get(KEY_READ_OUT_TEXT);
                    handleReadoutCallerName(readOutText);
                }
                break;
            default:
                break;
        }
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected void terminateModule(ModuleContext moduleContext) {
        EgfwLog.d(CLASS_TAG, "terminateModule");
        // Removes the same listener instance that initializeModule registered.
        mTelephonyService.unregisterStateListener(mPfsCallStateListener);
    }

    /**
     * fireCallStateChanged function.
     * @param callStateInfo information of call state.
     */
    private void fireCallStateChanged(TelephonyService.CallStateInfo callStateInfo) {
        Map<String, Object> jsonParam = new HashMap<>();

        // The state's mValue is sent rather than the enum constant itself.
        jsonParam.put("CallState", callStateInfo.mCallState.mValue);
        // Caller details are merged in only for RINGING with call info present; for example, a
        // ringing state with null mCallInfo yields a map holding only the CallState key.
        if (callStateInfo.mCallState == TelephonyService.CallState.CALL_STATE_RINGING
                && callStateInfo.mCallInfo != null) {
            jsonParam.putAll(callStateInfo.mCallInfo.toParamsForCallState());
        }
        fireNonFunctionEvent(CALL_STATE_CHANGE_EVENT, jsonParam);
    }

    /**
     * handleGetCallState function.
     * @param context object.
     * @throws ModuleException ModuleException
     */
    private void handleGetCallState(ExecutionContext context) throws ModuleException {
        TelephonyService.CallStateInfo callStateInfo = mTelephonyService.getCallState();
        // Unlike the pushed path, a missing state here is an error, and the requester sees it as a
        // ModuleException.
        if (callStateInfo == null || callStateInfo.mCallState == null) {
            throw new ModuleException("GetCallState failed");
        }

        Map<String, Object> jsonParam = new HashMap<>();

        jsonParam.put("CallState", callStateInfo.mCallState.mValue);
        // This uses the same ringing-only merge as fireCallStateChanged, so both events carry
        // identical keys for the same state.
        if (callStateInfo.mCallState == TelephonyService.CallState.CALL_STATE_RINGING
                && callStateInfo.mCallInfo != null) {
            jsonParam.putAll(callStateInfo.mCallInfo.toParamsForCallState());
        }
        fireFunctionEvent(context, CALL_STATE_CURRENT_STATE_EVENT, jsonParam);
    }

    /**
     * handleGetLastMissedCall receiver function.
     * @param context object.
     * @throws ModuleException ModuleException.
     */
    private void handleGetLastMissedCall(ExecutionContext context) throws ModuleException {
        TelephonyService.CallInfo callInfo = mTelephonyService.getLastMissedCall();
        if (callInfo == null) {
            // A null result means there is no missed call, so the NotExist event is fired with no
            // parameter map.
            fireFunctionEvent(context, MISSED_CALL_NOT_EXIST_EVENT);
        } else {
            fireFunctionEvent(context, MISSED_CALL_EXIST_EVENT, callInfo.toParamsForCallLog());
        }
    }

    /**
     * Receiver Readout Caller Name function.
     * @param readOutText sentence for ReadoutCallerName
     */
    private void handleReadoutCallerName(String readOutText) {
        EgfwLog.d(CLASS_TAG, "handleReadoutCallerName text:" + readOutText);
        // The text is passed through unchanged, including null if the entry was present but held
        // null.
        mTelephonyService.readoutCallerName(readOutText);
    }

}
