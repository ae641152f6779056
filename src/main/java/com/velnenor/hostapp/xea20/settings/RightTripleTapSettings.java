package com.velnenor.hostapp.xea20.settings;

import android.content.Context;

import com.velnenor.hostapp.xea20.R;

/**
 * This class contains methods and settings that are related to the right triple tap gesture.
 */
public class RightTripleTapSettings extends BaseTapSettings {

    public RightTripleTapSettings(Context context) {
        super(context);
    }

    @Override
    protected int getPressPrefKeyId() {
        return R.string.right_triple_tap_pref_key;
    }

    @Override
    protected int getCommandPrefKeyId() {
        return R.string.right_triple_tap_command_pref_key;
    }

    /**
     * Triple tap uses key type 12. The single, double and long taps use 10, 11 and 13.
     */
    @Override
    protected int getKeyType() {
        // Key type of the right triple tap
        return 12;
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
