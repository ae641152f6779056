/*
 * Creates a new controller on each call; no instance is cached.
 */
package com.velnenor.hostapp.xea20.features.fota;

import android.content.Context;

public class Xea20FotaControllerFactory {

    public static Xea20FotaController createInstance(Context context) {
        return new Xea20FotaController(context);
    }
}
