package com.velnenor.hdl.features.sco;

import android.content.Context;

/**
 *  This class returns an instance of {@link BluetoothHeadsetController}.
 */
public class BluetoothHeadsetControllerFactory {

    /**
     * Each call builds a new controller; init() must still be called on it.
     */
    public static BluetoothHeadsetController createInstance(Context context,
            String[] deviceNames) {
        return new BluetoothHeadsetController(context, deviceNames);
    }

}
