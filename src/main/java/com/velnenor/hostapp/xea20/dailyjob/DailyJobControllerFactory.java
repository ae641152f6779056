/*
 * Builds a new DailyJobController for the given context on each call.
 */
package com.velnenor.hostapp.xea20.dailyjob;

import android.content.Context;

public class DailyJobControllerFactory {

    public static DailyJobController createInstance(final Context context) {
        return new DailyJobController(context);
    }
}
