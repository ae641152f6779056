/*
 * Package-private static entry points for analytics: an init taking an Android Context, and push
 * methods whose parameters match GaGtmData's event, timing and forwarded-event records.
 */
package com.velnenor.hostapp.xea20.analytics.gagtm;

import android.content.Context;

class GaGtmUtilsWrapper {
    private static final Class<GaGtmUtilsWrapper> LOG_TAG = GaGtmUtilsWrapper.class;

    public static void init(Context context) {
    }

    public static void pushEvent(String category, String action, String label, long value) {
    }

    public static void pushTiming(String category, String var, String label, long value) {
    }

    public static void pushForwardEvent(String category, String action, String forwardClass,
                                        long count) {
    }
}
