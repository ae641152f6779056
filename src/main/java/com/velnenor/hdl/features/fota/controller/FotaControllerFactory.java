/*
 * Builds a FotaController and attaches a FotaAnalytics listener bound to that same controller. The
 * listener then times the controller's later state changes; if analyticsController is null, it
 * pushes nothing.
 */
package com.velnenor.hdl.features.fota.controller;

import android.content.Context;

import com.velnenor.hdl.core.analytics.AnalyticsController;
import com.velnenor.hdl.features.fota.FotaAnalytics;
import com.velnenor.hdl.features.fota.storage.FotaImageStorage;

public class FotaControllerFactory {

    /**
     * Creates a new instance of {@link FotaController}.
     *
     * @return A new instance of {@link FotaController}.
     */
    public static FotaController createInstance(Context context, FotaImageStorage fotaImageStorage,
            AnalyticsController analyticsController) {
        FotaController fotaController = new FotaController(context, fotaImageStorage);
        // The analytics listener needs the controller to read the pending upload count. The
        // initial state is set in the constructor, before this registration, so it is not
        // reported.
        fotaController.registerFotaStateChangeListener(
                new FotaAnalytics(analyticsController, fotaController));
        return fotaController;
    }
}
