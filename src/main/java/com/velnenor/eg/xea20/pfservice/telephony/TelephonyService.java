/*
 * Defines the telephony contract: a call record that flattens into string-keyed maps, a call-state
 * enum built from TelephonyManager codes, and a wrapper pairing the two for listeners.
 * RequestHandler declares the same query, readout and listener-registration methods as the outer
 * interface, and setRequestHandler is how an implementation of it is supplied.
 */
package com.velnenor.eg.xea20.pfservice.telephony;

import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * TelephonyService
 */
public interface TelephonyService {

    /**
     * Mutable holder with public fields; any string field may be null, and the two converters
     * below absorb that.
     */
    class CallInfo {
        public String mName;
        public boolean mIsAnonymous;
        public String mDate;
        public String mTelephoneNumber;
        public String mPhoneType;
        public String mCallType;

        /**
         * Builds six entries keyed by Keys names; null strings become "" and the boolean becomes
         * the text "True" or "False", so no map value is ever null. Example: mName null and
         * mIsAnonymous true give CallerName="" and IsAnonymous="True".
         */
        public Map<String, Object> toParamsForCallLog() {
            Map<String, Object> params = new HashMap<>();
            final String caller_name = Keys.CallerName.name();
            params.put(caller_name, mName == null ? "" : mName);
            final String is_anonymous = Keys.IsAnonymous.name();
            params.put(is_anonymous, mIsAnonymous ? "True" : "False");
            final String call_date = Keys.CallDate.name();
            params.put(call_date, mDate == null ? "" : mDate);
            final String telephone_number = Keys.TelephoneNumber.name();
            params.put(telephone_number, mTelephoneNumber == null ? "" : mTelephoneNumber);
            final String phone_type = Keys.PhoneType.name();
            params.put(phone_type, mPhoneType == null ? "" : mPhoneType);
            final String call_type = Keys.CallType.name();
            params.put(call_type, mCallType == null ? "" : mCallType);
            return params;
        }
        /**
         * Carries only the caller name and number, with the same null-to-empty rule as the
         * call-log map.
         */
        public Map<String, Object> toParamsForCallState() {
            Map<String, Object> params = new HashMap<>();
            final String caller_name = Keys.CallerName.name();
            params.put(caller_name, mName == null ? "" : mName);
            final String telephone_number = Keys.TelephoneNumber.name();
            params.put(telephone_number, mTelephoneNumber == null ? "" : mTelephoneNumber);
            return params;
        }

        /**
         * Map keys come from name(), so renaming a constant changes the key string every map
         * consumer sees.
         */
        enum Keys {
            CallerName,
            IsAnonymous,
            CallDate,
            TelephoneNumber,
            PhoneType,
            CallType
        }
    }

    enum CallState {
        CALL_STATE_IDLE("Idle"),
        CALL_STATE_OFFHOOK("Offhook"),
        CALL_STATE_RINGING("Ringing");

        public static final String KEY = "CallState";

        /**
         * Text form of each state, for example "Offhook" for CALL_STATE_OFFHOOK.
         */
        public final String mValue;
        CallState(String value) {
            mValue = value;
        }

        /**
         * Translates TelephonyManager's int call-state codes; any other value matches no case and
         * returns null, so callers must handle null. Example: TelephonyManager.CALL_STATE_RINGING
         * yields CALL_STATE_RINGING.
         */
        public static CallState get(int state) {
            CallState callState = null;
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    callState = CallState.CALL_STATE_IDLE;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    callState = CallState.CALL_STATE_OFFHOOK;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    callState = CallState.CALL_STATE_RINGING;
                    break;
            }
            return callState;
        }
    }

    class CallStateInfo {
        public CallState mCallState;
        public CallInfo mCallInfo;

        /**
         * Stores both arguments as given, without null checks.
         */
        public CallStateInfo(CallState state, CallInfo info) {
            mCallState = state;
            mCallInfo = info;
        }
    }

    /**
     * PfsCallStateListener
     */
    interface PfsCallStateListener {
        void onCallStateChanged(CallStateInfo state);
    }

    interface RequestHandler {
        CallStateInfo getCallState();
        CallInfo getLastMissedCall();
        void readoutCallerName(String keyName);

        /**
         * Call this function at the Xea20Service Side
         *
         * @param listener
         */
        void registerStateListener(PfsCallStateListener listener);

        /**
         * Call this function at the Xea20Service Side
         *
         * @param listener
         */
        void unregisterStateListener(PfsCallStateListener listener);
    }

    /**
     * Supplies the RequestHandler, whose methods match the query and registration methods declared
     * below.
     */
    void setRequestHandler(RequestHandler handler);

    CallStateInfo getCallState();

    CallInfo getLastMissedCall();

    void readoutCallerName(String keyName);

    /**
     * Call this function at the Pfs side to register call state listener.
     *
     * @param listener
     */
    void registerStateListener(PfsCallStateListener listener);

    /**
     * Call this function at the Pfs side to unregister call state listener.
     *
     * @param listener
     */
    void unregisterStateListener(PfsCallStateListener listener);

}
