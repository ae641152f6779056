/*
 * Creates a new EgfwClientController for the given context on each call.
 */
package com.velnenor.eg.xea20.client;

import android.content.Context;

public final class EgfwClientControllerFactory {

    public static EgfwClientController createInstance(Context context) {
        return new EgfwClientController(context);
    }
}
