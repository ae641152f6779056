/*
 * Sends analytics data through GaGtmUtilsWrapper, with initialization and every push serialized on
 * one static lock. init runs on the caller's thread, while each send starts a worker thread that
 * holds the lock for the whole send. As a result, the entries of one daily report are pushed
 * together, without interleaving with another send. sendGaGtmData chooses the wrapper call from
 * each item's runtime type.
 */
package com.velnenor.hostapp.xea20.analytics.gagtm;

import android.content.Context;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.analytics.data.DailyReportData;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;

/**
 * Controller for GA GTM.
 */
public class GaGtmController {

    /** Log tag. */
    private static final Class<GaGtmController> LOG_TAG = GaGtmController.class;

    /** Synchronized object. */
    private static final Object sLock = new Object();

    /**
     * Initializes to use GA GTM.
     * @param context Context object.
     */
    public static void init(final Context context) {
        // While init holds the lock, it waits for any send that is already pushing, and no push
        // can run until init finishes.
        synchronized (sLock) {
            GaGtmUtilsWrapper.init(context);
        }
    }

    /**
     * Sends basic report via GA GTM.
     * @param data Data to be send.
     */
    public static void sendBasicReport(final GaGtmData data) {
        // Each call gets its own thread. Waiting threads acquire the lock in no fixed order, so
        // two reports sent back to back may be pushed in either order.
        new Thread() {
            @Override
            public void run() {
                synchronized (sLock) {
                    sendGaGtmData(data);
                }
            }
        }.start();
    }

    /**
     * Sends daily report via GA GTM.
     * @param context Context object.
     */
    public static void sendDailyReport(final Context context) {
        boolean isTutorialProgressCompleted = new TutorialSettingsManager(context.getApplicationContext())
                .isTutorialProgressCompleted();
        if (!isTutorialProgressCompleted) {
            HostAppLog.d(LOG_TAG, "sendDailyReport: Setup is not completed. Not send the GA data yet.");
            // Before setup is complete, the report is still built on the calling thread, so every
            // ReportData getter runs with startFlag true. The resulting entries are then discarded
            // instead of pushed.
            for (GaGtmData ignored : new DailyReportData(context).getDailyReportData(true)) {
                // Collect the daily report data without sending it.
            }
        } else {
            new Thread() {
                @Override
                public void run() {
                    synchronized (sLock) {
                        // Here the report is built inside the worker thread while the lock is
                        // held, so both collection and pushing stay off the caller's thread.
                        for (GaGtmData data : new DailyReportData(context).getDailyReportData(true)) {
                            sendGaGtmData(data);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Sends a GA GTM data.
     * @param data Data to be sent.
     */
    private static void sendGaGtmData(final GaGtmData data) {
        // Types are tested in this order, and only the first match is pushed. A null value or any
        // other GaGtmData subtype matches none of the branches and is dropped without a log.
        if (data instanceof GaGtmData.GaGtmEventData) {
            GaGtmData.GaGtmEventData eventData = (GaGtmData.GaGtmEventData) data;
            GaGtmUtilsWrapper.pushEvent(eventData.getCategory(), eventData.getAction(), eventData.getLabel(),
                    eventData.getValue());
        } else if (data instanceof GaGtmData.GaGtmTimingData) {
            GaGtmData.GaGtmTimingData timeData = (GaGtmData.GaGtmTimingData) data;
            GaGtmUtilsWrapper.pushTiming(timeData.getCategory(), timeData.getVar(), timeData.getLabel(),
                    timeData.getValue());
        } else if (data instanceof GaGtmData.GaGtmForwardEventData) {
            GaGtmData.GaGtmForwardEventData forwardEventData = (GaGtmData.GaGtmForwardEventData) data;
            GaGtmUtilsWrapper.pushForwardEvent(forwardEventData.getCategory(), forwardEventData.getAction(),
                    forwardEventData.getLabel(), forwardEventData.getValue());
        }
    }

}
