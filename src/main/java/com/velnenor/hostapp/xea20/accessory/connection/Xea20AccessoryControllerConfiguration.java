package com.velnenor.hostapp.xea20.accessory.connection;

import android.content.Context;

import com.velnenor.hdl.core.accessory.bluetooth.sdic.SdicAccessoryControllerConfiguration;
import com.velnenor.hostapp.xea20.R;

/**
 * Class holding configuration for the AccessoryController instance,
 * such as the supported device names.
 */
public class Xea20AccessoryControllerConfiguration implements SdicAccessoryControllerConfiguration {

    /**
     * Variable that indicates if connecting to the accessory is enabled.
     */
    private boolean mIsConnectionEnabled;

    /**
     * Variable that contains the current context of the application.
     */
    private Context mContext;

    /**
     * Constructor for the AccessoryControllerConfiguration.
     * !NOTE: If the Context is null no device names will be returned.
     *
     * @param context Context of the calling application.
     */
    Xea20AccessoryControllerConfiguration(Context context) {
        // A null context is accepted; it only makes getDeviceNames return null.
        mContext = context;
        // Connecting starts enabled for every new instance.
        mIsConnectionEnabled = true;
    }

    /**
     * Will return an array of strings containing the string array that holds valid device names.
     */
    @Override
    public String[] getDeviceNames() {
        // Callers must handle a null result when no context was given.
        if (mContext != null) {
            return mContext.getResources().getStringArray(R.array.device_names);
        } else {
            return null;
        }
    }

    /**
     * Will return whether connecting is enabled.
     */
    @Override
    public boolean isConnectionEnabled() {
        return mIsConnectionEnabled;
    }

    /**
     * Will set the connection to be enabled or disabled.
     * @param enabled Parameter to enable or disable connecting.
     */
    @Override
    public void setConnectionEnabled(boolean enabled) {
        mIsConnectionEnabled = enabled;
    }
}
