package com.velnenor.hostapp.xea20.settings;

import android.content.Context;

import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.util.SpotUtil;

/**
 * This class contains methods and settings that are related to the right long tap gesture.
 */
public class RightLongTapSettings extends BaseTapSettings {
    public RightLongTapSettings(Context context) {
        super(context);
    }

    @Override
    protected int getPressPrefKeyId() {
        return R.string.right_long_tap_pref_key;
    }

    @Override
    protected int getCommandPrefKeyId() {
        return R.string.right_long_tap_command_pref_key;
    }

    /**
     * Long tap uses key type 13. The other right taps use 10 to 12.
     */
    @Override
    protected int getKeyType() {
        // Key type of the right long tap
        return 13;
    }

    @Override
    protected boolean getDefaultIsEnabled() {
        return true;
    }

    /**
     * This is computed on every call rather than stored. The default command changes once the
     * language is Japanese and voice assistant setup is finished.
     */
    @Override
    public int getDefaultCommandId() {
        // A new manager is built on each call, so the setup state is read fresh every time.
        TutorialSettingsManager settings = new TutorialSettingsManager(mContext);
        if (SpotUtil.isLanguageJapanese(mContext)
                && settings.isVoiceAssistantSetupProgressCompleted()) {
            return 1;
        }
        return 2;
    }
}
