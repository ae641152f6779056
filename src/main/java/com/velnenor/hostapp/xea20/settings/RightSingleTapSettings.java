package com.velnenor.hostapp.xea20.settings;

import android.content.Context;

import com.velnenor.hostapp.xea20.R;

/**
 * This class contains methods and settings that are related to the right single tap gesture.
 */
public class RightSingleTapSettings extends BaseTapSettings {

    public RightSingleTapSettings(Context context) {
        super(context);
    }

    @Override
    protected int getPressPrefKeyId() {
        return R.string.right_single_tap_pref_key;
    }

    @Override
    protected int getCommandPrefKeyId() {
        return R.string.right_single_tap_command_pref_key;
    }

    /**
     * Single tap uses key type 10. The double, triple and long taps use 11, 12 and 13.
     */
    @Override
    protected int getKeyType() {
        // Key type of the right single tap
        return 10;
    }

    @Override
    protected boolean getDefaultIsEnabled() {
        return true;
    }

    @Override
    public int getDefaultCommandId() {
        return 0;
    }
}
