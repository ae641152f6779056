/*
 * Returns a new DemoModeController for the given context on every call.
 */
package com.velnenor.hostapp.xea20.demomode;

import android.content.Context;

public class DemoModeControllerFactory {
    public static DemoModeController createInstance(Context context) {
        return new DemoModeController(context);
    }
}
