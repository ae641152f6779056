package jp.co.draratro.agent.client.model.telephone;

import android.content.Context;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Create TelephoneStateMonitor.<br/>
 * Control creating TelephoneStateMonitor while considering difference among Android OS.
 */
public class TelephoneStateMonitorFactory {
    /** Logger that can use in this class. */
    private final Logger mLogger = LoggerFactory.getLogger(TelephoneStateMonitorFactory.class);

    /** Context. */
    private final Context mContext;
    /** Telephone model. */
    private final TelephoneModel mTelephoneModel;
    /** Judgement of OS version. */
    private final boolean mUseMType;

    /**
     * Constructor.
     *
     * @param context the context
     * @param telephoneModel telephone model
     */
    public TelephoneStateMonitorFactory(Context context, TelephoneModel telephoneModel) {
        mLogger.debug("ctor() enter");
        this.mContext = context;
        this.mTelephoneModel = telephoneModel;

        // get OS version
        mUseMType = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M);
        mLogger.debug("ctor() leave mUseMType:{}", mUseMType);
    }

    /**
     * Create TelephoneStateMonitor.<br/>
     * Create implementation class with broadcast receiver in Nougat and later OS,<br/>
     * and create implementation class with PhoneStateListener in other OS.
     *
     * @return telephone state monitor
     */
    public TelephoneStateMonitor createTelephoneStateMonitor() {
        // A constructor that throws leaves this null; the finally block then logs null and the
        // exception propagates.
        TelephoneStateMonitor telephoneStateMonitor = null;
        try {
            mLogger.debug("createTelephoneStateMonitor() enter");
            if (mUseMType) {
                telephoneStateMonitor = new TelephoneStateMonitorMTypeImpl(mContext, mTelephoneModel);
            } else {
                telephoneStateMonitor = new TelephoneStateMonitorNTypeImpl(mContext, mTelephoneModel);
            }
        } finally {
            mLogger.debug("createTelephoneStateMonitor() leave {}",
                    (telephoneStateMonitor != null ? telephoneStateMonitor.getClass().getSimpleName() : null));
        }
        return telephoneStateMonitor;
    }
}
