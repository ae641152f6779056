/*
 * Binds the base tap settings to the left long press, with its own pair of preference keys. The
 * gesture is enabled by default, COMMAND_NONE as the default leaves no command active, and
 * LEFT_LONG is the key type sent to listeners.
 */
package com.velnenor.hostapp.xea20.settings;

import android.content.Context;

import com.velnenor.hostapp.xea20.R;

public class LeftLongTapSettings extends BaseTapSettings {

    public LeftLongTapSettings(Context context) {
        super(context);
    }

    @Override
    protected int getCommandPrefKeyId() {
        return R.string.left_long_tap_command_pref_key;
    }

    @Override
    public int getDefaultCommandId() {
        return COMMAND_NONE;
    }

    @Override
    protected boolean getDefaultIsEnabled() {
        return true;
    }

    @Override
    protected int getKeyType() {
        return KeyType.LEFT_LONG;
    }

    @Override
    protected int getPressPrefKeyId() {
        return R.string.left_long_tap_pref_key;
    }
}
