package jp.co.draratro.agent.client.model.telephone;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.google.common.base.Preconditions;

import org.a.Logger;
import org.a.LoggerFactory;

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
            // The incoming number may be empty when the app lacks permission to see it.
            mLogger.l("PhoneStateListenerImpl#onCallStateChanged(number:{}) enter", incomingNumber);

            // Unknown state codes are only logged, and the model keeps its previous state.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    mLogger.eS("PhoneStateListenerImpl#onCallStateChanged() callState:IDLE");
                    mTelephoneModel.setTelephoneState(TelephoneModel.TelephoneState.IDLE);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    mLogger.eS("PhoneStateListenerImpl#onCallStateChanged() callState:RINGING");
                    mTelephoneModel.setTelephoneState(TelephoneModel.TelephoneState.RINGING);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    mLogger.eS("PhoneStateListenerImpl#onCallStateChanged() callState:OFFHOOK");
                    mTelephoneModel.setTelephoneState(TelephoneModel.TelephoneState.OFF_HOOK);
                    break;
                default:
                    mLogger.l("PhoneStateListenerImpl#onCallStateChanged() callState:invalid({})", state);
                    break;
            }

            mLogger.eS("PhoneStateListenerImpl#onCallStateChanged() leave");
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
        mLogger.eS("ctor() enter");
        // validate
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(telephoneModel);
        // initialize instance variable
        this.mContext = context;
        this.mTelephoneModel = telephoneModel;

        // get TelephonyManager
        this.mTelephonyManager = TelephonyManager.class
                .cast(mContext.getSystemService(Context.TELEPHONY_SERVICE));

        // register PhoneStateListener
        mPhoneStateListener = new PhoneStateListenerImpl();
        // The listener is held in a field so that close() can unregister the same instance with
        // LISTEN_NONE.
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        mLogger.eS("ctor() leave");
    }

    @Override
    public void close() {
        mLogger.eS("close() enter");
        // unregister PhoneStateListener
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        mLogger.eS("close() leave");
    }
}
