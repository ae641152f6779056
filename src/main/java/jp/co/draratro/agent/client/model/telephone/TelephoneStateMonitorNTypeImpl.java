/*
 * Feeds call-state changes into a TelephoneModel through a broadcast receiver registered on the
 * given Context for phone-state-changed intents. On each broadcast the receiver ignores the
 * intent's contents and asks TelephonyManager for the current call state. It maps that state to a
 * TelephoneModel.TelephoneState and passes it to setTelephoneState, which ignores repeats.
 * Registration happens in the constructor and lasts until close unregisters the same receiver
 * instance, so each monitor must be closed once to stop updates.
 */
package jp.co.draratro.agent.client.model.telephone;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitor telephony state in Android Nougat (API level 24) and later OS.<br/>
 * Register receiver to system via Context.
 */
public class TelephoneStateMonitorNTypeImpl implements TelephoneStateMonitor {
    /** Logger that can use in this class. */
    private final Logger mLogger = LoggerFactory.getLogger(TelephoneStateMonitorNTypeImpl.class);

    /** Receiver for changing call state. */
    private final class PhoneStateReceiverImpl extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mLogger.debug("PhoneStateReceiver#onReceive({}) enter", intent.getAction());

            // Querying TelephonyManager at delivery time means a late or repeated broadcast
            // reports the current state, and the model drops it if nothing changed.
            int callState = mTelephonyManager.getCallState();
            // Unknown codes only log, leaving the model's state as it was.
            switch (callState) {
                case TelephonyManager.CALL_STATE_IDLE:
                    mLogger.debug("PhoneStateReceiver#onReceive() callState:IDLE");
                    mTelephoneModel.setTelephoneState(TelephoneModel.TelephoneState.IDLE);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    mLogger.debug("PhoneStateReceiver#onReceive() callState:RINGING");
                    mTelephoneModel.setTelephoneState(TelephoneModel.TelephoneState.RINGING);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    mLogger.debug("PhoneStateReceiver#onReceive() callState:OFF_HOOK");
                    mTelephoneModel.setTelephoneState(TelephoneModel.TelephoneState.OFF_HOOK);
                    break;
                default:
                    mLogger.debug("PhoneStateReceiver#onReceive() callState:invalid({})", callState);
                    break;
            }

            mLogger.debug("PhoneStateReceiver#onReceive() leave");
        }
    }

    /** Context. */
    private final Context mContext;
    /** Telephone model. */
    private final TelephoneModel mTelephoneModel;
    /** To get telephone state. */
    private final TelephonyManager mTelephonyManager;
    /** Receiver for changing call state. */
    private final BroadcastReceiver mPhoneStateReceiver;

    /**
     * Constructor.
     *
     * @param context the context
     * @param telephoneModel telephone model
     */
    public TelephoneStateMonitorNTypeImpl(Context context, TelephoneModel telephoneModel) {
        mLogger.debug("ctor() enter");
        // validate
        Preconditions.checkNotNull(context);
        // Nulls are rejected before any registration, so a failed construction leaves no receiver
        // behind.
        Preconditions.checkNotNull(telephoneModel);
        // initialize instance variable
        this.mContext = context;
        // The receiver reads this field and mTelephonyManager, so both are assigned before the
        // receiver is registered.
        this.mTelephoneModel = telephoneModel;

        // get TelephonyManager
        this.mTelephonyManager = TelephonyManager.class
                .cast(mContext.getSystemService(Context.TELEPHONY_SERVICE));

        // register Receiver
        mPhoneStateReceiver = new PhoneStateReceiverImpl();
        // Only broadcasts from senders holding READ_PHONE_STATE reach the receiver, and the null
        // scheduler makes onReceive run on the main thread.
        mContext.registerReceiver(
                mPhoneStateReceiver,
                new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED),
                Manifest.permission.READ_PHONE_STATE,
                null);
        mLogger.debug("ctor() leave");
    }

    @Override
    public void close() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so a second close on the same monitor fails.
        mLogger.debug("close() enter");
        // unregister
        mContext.unregisterReceiver(mPhoneStateReceiver);
        mLogger.debug("close() leave");
    }
}
