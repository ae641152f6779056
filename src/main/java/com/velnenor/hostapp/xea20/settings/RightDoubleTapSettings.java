package com.velnenor.hostapp.xea20.settings;

import android.content.Context;

import com.velnenor.hostapp.xea20.R;

/**
 * This class contains methods and settings that are related to the right double tap gesture.
 */
public class RightDoubleTapSettings extends BaseTapSettings {

    public RightDoubleTapSettings(Context context) {
        super(context);
    }

    @Override
    protected int getPressPrefKeyId() {
        return R.string.right_double_tap_pref_key;
    }

    @Override
    protected int getCommandPrefKeyId() {
        return R.string.right_double_tap_command_pref_key;
    }

    /**
     * Key type passed to the base class for this gesture. It must stay distinct from the other tap
     * settings: single 10, double 11, triple 12, long 13.
     */
    @Override
    protected int getKeyType() {
        // Key type of the right double tap
        return 11;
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
