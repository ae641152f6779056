package com.velnenor.hostapp.xea20.analytics;

import android.content.Context;

/**
 * This class is facade analytics module.
 */
public class Xea20AnalyticsController {

    /**
     * Name of analytics feature.
     */
    public static final String FEATURE_NAME = "hostapp_feature_host_app_analytics";

    private Xea20AnalyticsProvider mProvider;

    private Context mContext;

    /**
     * Constructor.
     *
     * @param context The context
     */
    public Xea20AnalyticsController(Context context) {
        // Firebase is initialised here, so creating a controller is what enables sendEvent for the
        // whole process.
        mContext = context;

        FirebaseAnalyticsController.init(mContext);
    }

    /**
     * Sets GA basic report.
     *
     * @param eventCode Pre-defined type
     * @param timeEventId Return value of simpleTimeEventStart()
     */
    public void sendBasicReport(int eventCode, long timeEventId) {
        // Every method quietly does nothing until setProvider has supplied a provider.
        if (mProvider != null) {
            mProvider.sendBasicReport(eventCode, timeEventId);
        }
    }

    /**
     * Sets GA daily report.
     */
    public void sendDailyReport() {
        if (mProvider != null) {
            mProvider.sendDailyReport();
        }
    }

    /**
     * Sets {@link Xea20AnalyticsProvider}.
     *
     * @param provider Xea20AnalyticsProvider
     */
    public void setProvider(Xea20AnalyticsProvider provider) {
        // Passing null turns reporting off again.
        mProvider = provider;
    }

    /**
     * Cancel start of simple time event.
     *
     * @param id Return value of simpleTimeEventStart()
     */
    public void simpleTimeEventCancel(long id) {
        if (mProvider != null) {
            mProvider.simpleTimeEventCancel(id);
        }
    }

    /**
     * Sets simple time event end.
     *
     * @param id Return value of {@link #simpleTimeEventStart(ReportType, int)}
     */
    public void simpleTimeEventEnd(long id) {
        if (mProvider != null) {
            mProvider.simpleTimeEventEnd(id);
        }
    }

    /**
     * Set simple time event start.
     *
     * @param type Report type
     * @param eventCode Event code
     * @return Event id
     */
    public long simpleTimeEventStart(ReportType type, int eventCode) {
        if (mProvider != null) {
            return mProvider.simpleTimeEventStart(type, eventCode);
        }
        // -1 tells the caller no provider was set; passing it back to the end or cancel methods is
        // a no-op while the provider is still null.
        return -1;
    }

    /**
     * Report type.
     */
    public enum ReportType {
        BASIC,
        DAILY
    }
}
