package com.velnenor.hostapp.xea20.features.anytimetalk;

import android.content.Context;

import com.velnenor.hdl.features.anytimetalk.voice.SettingsProvider;
import com.velnenor.hostapp.xea20.settings.BaseTapSettings;
import com.velnenor.hostapp.xea20.settings.HeadGestureSettings;
import com.velnenor.hostapp.xea20.settings.LeftLongTapSettings;
import com.velnenor.hostapp.xea20.settings.RightDoubleTapSettings;
import com.velnenor.hostapp.xea20.settings.RightLongTapSettings;
import com.velnenor.hostapp.xea20.settings.RightSingleTapSettings;
import com.velnenor.hostapp.xea20.settings.RightTripleTapSettings;

/**
 * Answers the Anytime Talk module's questions from the device's gesture and tap settings.
 */
public class SettingsProviderImpl implements SettingsProvider {

    private final HeadGestureSettings mHeadGestureSettings;

    private final RightLongTapSettings mRightLongTapSettings;

    private final RightSingleTapSettings mRightSingleTapSettings;

    private final RightDoubleTapSettings mRightDoubleTapSettings;

    private final RightTripleTapSettings mRightTripleTapSettings;

    private final LeftLongTapSettings mLeftLongTapSettings;

    public SettingsProviderImpl(Context context) {
        mHeadGestureSettings = new HeadGestureSettings(context);
        mRightLongTapSettings = new RightLongTapSettings(context);
        mRightSingleTapSettings = new RightSingleTapSettings(context);
        mRightDoubleTapSettings = new RightDoubleTapSettings(context);
        mRightTripleTapSettings = new RightTripleTapSettings(context);
        mLeftLongTapSettings = new LeftLongTapSettings(context);
    }

    /**
     * Determine whether the given tap setting is enabled and assigned to Anytime Talk.
     *
     * @param settings The tap setting to examine.
     * @return true if the setting is enabled and its Anytime Talk command is active,
     * otherwise false.
     */
    private boolean isPressSettingsActive(BaseTapSettings settings) {
        // A setting counts only when it is enabled and its shortcut command exists with Anytime
        // Talk active; a null command means not assigned.
        BaseTapSettings.ShortcutCommands action = settings.getShortcutCommands();

        return (settings.isEnabled()
                && (action != null && action.mAnytimeTalkCommand.isActive()));
    }

    @Override
    public boolean isHeadGestureResponseEnabled() {
        // Return true if Head Gesture is enabled and responds to Anytime Talk,
        // otherwise return false.
        return mHeadGestureSettings.isHeadGestureEnabled()
                && mHeadGestureSettings.getResponseToAnytimeTalkPreference();
    }

    /**
     * Key codes 10 to 13 map to right single, double, triple and long tap, and 23 to left long
     * tap. Any other code is treated as not assigned.
     */
    @Override
    public boolean isTalkKeyAssignmentActive(int keyCode) {

        // Judge whether the Press key (keyCode) function is assigned to Anytime Talk.
        switch (keyCode) {
        case 10:
            return isPressSettingsActive(mRightSingleTapSettings);
        case 11:
            return isPressSettingsActive(mRightDoubleTapSettings);
        case 12:
            return isPressSettingsActive(mRightTripleTapSettings);
        case 13:
            return isPressSettingsActive(mRightLongTapSettings);
        case 23:
            return isPressSettingsActive(mLeftLongTapSettings);
        }
        return false;
    }

    @Override
    public void setTalkKeyAssignment() {
        // Assign the Left Long Press to Anytime Talk.
        mLeftLongTapSettings.setEnabled(true);
        // Enables the left long tap and activates command 4 on it; after this,
        // isTalkKeyAssignmentActive(23) depends on that command being the Anytime Talk one.
        mLeftLongTapSettings.activate(4);
    }
}
