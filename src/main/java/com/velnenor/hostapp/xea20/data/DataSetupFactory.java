package com.velnenor.hostapp.xea20.data;

import android.content.Context;

/**
 * Factory class for DataSetup class.
 */
public class DataSetupFactory {

    /**
     * Create an instance of DataSetup by input argument of context.
     *
     * @param context
     *            application context.
     * @return DataSetup instance
     */
    public static DataSetup createInstance(final Context context) {
        // Each call builds a new DataSetup with its own runners and preference listener.
        return new DataSetup(context);
    }
}
