/*
 * Feeds call-state changes into a TelephoneModel through a PhoneStateListener registered with
 * TelephonyManager. The constructor registers the listener for LISTEN_CALL_STATE. Each callback
 * maps the platform constant to a TelephoneModel.TelephoneState and passes it to
 * setTelephoneState, which ignores repeats and posts TELEPHONE_STATE_CHANGED only on a real
 * change. Callbacks can start as soon as construction finishes and continue until close registers
 * the same listener again with LISTEN_NONE, so each monitor must be closed to stop updates.
 */
package jp.co.draratro.agent.client.model.telephone;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitor telephony state in Android 6.0(API level 23) and previous OS.<br/>
 * Register listener to system via TelephonyManager.
 */
public class TelephoneStateMonitorMTypeImpl implements TelephoneStateMonitor {
    /** Logger that can use in this class. */
    private final Logger mLogger = LoggerFactory.getLogger(TelephoneStateMonitorMTypeImpl.class);

    /** Listener for changing call state. */
    private final class PhoneStateListenerImpl extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            mLogger.debug("PhoneStateListenerImpl#onCallStateChanged(number:{}) enter", incomingNumber);

            // Codes outside the three known states only log, so the model keeps its previous
            // state.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    mLogger.debug("PhoneStateListenerImpl#onCallStateChanged() callState:IDLE");
                    // When this moves the model from another state to IDLE, the model also stores
                    // the current time as the last hang-up time.
                    mTelephoneModel.setTelephoneState(TelephoneModel.TelephoneState.IDLE);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    mLogger.debug("PhoneStateListenerImpl#onCallStateChanged() callState:RINGING");
                    mTelephoneModel.setTelephoneState(TelephoneModel.TelephoneState.RINGING);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    mLogger.debug("PhoneStateListenerImpl#onCallStateChanged() callState:OFFHOOK");
                    mTelephoneModel.setTelephoneState(TelephoneModel.TelephoneState.OFF_HOOK);
                    break;
                default:
                    mLogger.debug("PhoneStateListenerImpl#onCallStateChanged() callState:invalid({})", state);
                    break;
            }

            mLogger.debug("PhoneStateListenerImpl#onCallStateChanged() leave");
        }
    }

    /** Context. */
    private final Context mContext;
    /** Telephone model. */
    private final TelephoneModel mTelephoneModel;
    /** To register detection of telephone state. */
    private final TelephonyManager mTelephonyManager;
    /** PhoneStateListener. */
    private final PhoneStateListener mPhoneStateListener;

    /**
     * Constructor.
     *
     * @param context the context
     * @param telephoneModel telephone model
     */
    public TelephoneStateMonitorMTypeImpl(Context context, TelephoneModel telephoneModel) {
        mLogger.debug("ctor() enter");
        // validate
        Preconditions.checkNotNull(context);
        // Both checks run before the listener is registered, so a null argument throws
        // NullPointerException with nothing registered.
        Preconditions.checkNotNull(telephoneModel);
        // initialize instance variable
        this.mContext = context;
        // The listener's callbacks read this field, so it is assigned before the listener is
        // created and registered.
        this.mTelephoneModel = telephoneModel;

        // get TelephonyManager
        this.mTelephonyManager = TelephonyManager.class
                .cast(mContext.getSystemService(Context.TELEPHONY_SERVICE));

        // register PhoneStateListener
        mPhoneStateListener = new PhoneStateListenerImpl();
        // The listener is held in a field because close must pass this exact instance to stop its
        // callbacks.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        mLogger.debug("ctor() leave");
    }

    @Override
    public void close() {
        mLogger.debug("close() enter");
        // unregister PhoneStateListener
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mLogger.debug("close() leave");
    }
}
