/*
 * Restores the tap-key command assignments for five keys to their defaults: right single, double,
 * triple and long tap, and left long tap. Each public method builds a fresh settings object per
 * key from the given Context and calls activate with that key's default command id. The two
 * selective resets first read each key's active command and reset it only when a private predicate
 * on its command id matches. For the right long tap, the selective resets pass a package name and
 * an activity class name to activate, while the full reset passes only the id. No state is kept
 * between calls.
 */
package com.velnenor.hostapp.xea20.util;

import android.content.Context;

import com.velnenor.hostapp.xea20.settings.BaseTapSettings;
import com.velnenor.hostapp.xea20.settings.LeftLongTapSettings;
import com.velnenor.hostapp.xea20.settings.RightDoubleTapSettings;
import com.velnenor.hostapp.xea20.settings.RightLongTapSettings;
import com.velnenor.hostapp.xea20.settings.RightSingleTapSettings;
import com.velnenor.hostapp.xea20.settings.RightTripleTapSettings;

/**
 * Provides functionality to access key settings
 */

public class KeySettingsUtil {

    /**
     * Private constructor blocks instantiation, since every member is static.
     */
    private KeySettingsUtil() {
    }

    /**
     * A null command counts as no match, so callers can pass a getActiveCommand result straight in
     * without their own null test.
     */
    private static boolean isClovaRelatedKey(BaseTapSettings.AbstractCommand activeCommand) {
        if (activeCommand == null) {
            return false;
        }
        // Command ids 8 and 11 are the CLOVA related commands.
        if (activeCommand.getCommandId() != 8
                && activeCommand.getCommandId() != 11) {
            return false;
        }
        return true;
    }

    /**
     * Reset key settings to the factory settings for all keys.
     *
     * @param context A {@link Context} to be used for making preferences.
     */
    public static void resetAllKeySettings(Context context) {
        // One settings object per key, each created from the same Context.
        RightSingleTapSettings rightSingleTapSettings = new RightSingleTapSettings(context);
        RightDoubleTapSettings rightDoubleTapSettings = new RightDoubleTapSettings(context);
        RightTripleTapSettings rightTripleTapSettings = new RightTripleTapSettings(context);
        RightLongTapSettings rightLongTapSettings = new RightLongTapSettings(context);
        LeftLongTapSettings leftLongTapSettings = new LeftLongTapSettings(context);

        // Unconditional reset: each of the five keys goes back to its own default id whatever it
        // held before, handled in this fixed order.
        rightSingleTapSettings.activate(rightSingleTapSettings.getDefaultCommandId());
        rightDoubleTapSettings.activate(rightDoubleTapSettings.getDefaultCommandId());
        rightTripleTapSettings.activate(rightTripleTapSettings.getDefaultCommandId());
        rightLongTapSettings.activate(rightLongTapSettings.getDefaultCommandId());
        leftLongTapSettings.activate(leftLongTapSettings.getDefaultCommandId());
    }

    /**
     * Reset key settings to the factory settings for all keys
     * when the user has opted out of the voice assistant.
     *
     * @param context A {@link Context} to be used for making preferences.
     */
    public static void resetAllKeySettingsWithVoiceAssistantOptOut(final Context context) {
        RightSingleTapSettings rightSingleTapSettings = new RightSingleTapSettings(context);
        RightDoubleTapSettings rightDoubleTapSettings = new RightDoubleTapSettings(context);
        RightTripleTapSettings rightTripleTapSettings = new RightTripleTapSettings(context);
        RightLongTapSettings rightLongTapSettings = new RightLongTapSettings(context);
        LeftLongTapSettings leftLongTapSettings = new LeftLongTapSettings(context);

        // Holder reused for each key's active command in turn.
        BaseTapSettings.AbstractCommand activeCommand;

        activeCommand = rightSingleTapSettings.getActiveCommand();
        // The null test must come first because shouldReset calls getCommandId on its argument
        // without checking for null; a key with no active command is left untouched.
        if (activeCommand != null && shouldReset(activeCommand)) {
            rightSingleTapSettings.activate(rightSingleTapSettings.getDefaultCommandId());
        }

        activeCommand = rightDoubleTapSettings.getActiveCommand();
        if (activeCommand != null && shouldReset(activeCommand)) {
            rightDoubleTapSettings.activate(rightDoubleTapSettings.getDefaultCommandId());
        }

        activeCommand = rightTripleTapSettings.getActiveCommand();
        if (activeCommand != null && shouldReset(activeCommand)) {
            rightTripleTapSettings.activate(rightTripleTapSettings.getDefaultCommandId());
        }

        activeCommand = rightLongTapSettings.getActiveCommand();
        if (activeCommand != null && shouldReset(activeCommand)) {
            // Unlike resetAllKeySettings, the right long tap default is activated here through the
            // three-argument overload, together with this package name and activity class name.
            String packageName = "com.google.android.googlequicksearchbox";
            String className = "com.google.android.voicesearch.handsfree.HandsFreeActivity";
            rightLongTapSettings.activate(rightLongTapSettings.getDefaultCommandId(), packageName, className);
        }

        activeCommand = leftLongTapSettings.getActiveCommand();
        // The left long tap follows the same rule as the three right tap keys, using the
        // one-argument activate.
        if (activeCommand != null && shouldReset(activeCommand)) {
            leftLongTapSettings.activate(leftLongTapSettings.getDefaultCommandId());
        }
    }

    /**
     * Reset CLOVA-related key settings to factory settings for all related keys.
     *
     * @param context A {@link Context} to be used for making preferences.
     */
    public static void resetClovaRelatedKeySettings(final Context context) {
        // Same five keys as the other resets, but keys are chosen by isClovaRelatedKey rather than
        // shouldReset.
        RightSingleTapSettings rightSingleTapSettings = new RightSingleTapSettings(context);
        RightDoubleTapSettings rightDoubleTapSettings = new RightDoubleTapSettings(context);
        RightTripleTapSettings rightTripleTapSettings = new RightTripleTapSettings(context);
        RightLongTapSettings rightLongTapSettings = new RightLongTapSettings(context);
        LeftLongTapSettings leftLongTapSettings = new LeftLongTapSettings(context);

        BaseTapSettings.AbstractCommand activeCommand;

        activeCommand = rightSingleTapSettings.getActiveCommand();
        // No separate null test is needed here, because isClovaRelatedKey returns false for null.
        if (isClovaRelatedKey(activeCommand)) {
            rightSingleTapSettings.activate(rightSingleTapSettings.getDefaultCommandId());
        }

        activeCommand = rightDoubleTapSettings.getActiveCommand();
        if (isClovaRelatedKey(activeCommand)) {
            rightDoubleTapSettings.activate(rightDoubleTapSettings.getDefaultCommandId());
        }

        activeCommand = rightTripleTapSettings.getActiveCommand();
        if (isClovaRelatedKey(activeCommand)) {
            rightTripleTapSettings.activate(rightTripleTapSettings.getDefaultCommandId());
        }

        activeCommand = rightLongTapSettings.getActiveCommand();
        if (isClovaRelatedKey(activeCommand)) {
            // As in the opt-out reset, the right long tap default needs the package name and
            // activity class name passed with it.
            String packageName = "com.google.android.googlequicksearchbox";
            String className = "com.google.android.voicesearch.handsfree.HandsFreeActivity";
            rightLongTapSettings.activate(rightLongTapSettings.getDefaultCommandId(), packageName, className);
        }

        activeCommand = leftLongTapSettings.getActiveCommand();
        if (isClovaRelatedKey(activeCommand)) {
            leftLongTapSettings.activate(leftLongTapSettings.getDefaultCommandId());
        }
    }

    /**
     * Check keys that should be reset by the voice assistant opt-out.
     *
     * @param activeCommand active command for the focused key.
     * @return true if the key should be reset, otherwise false.
     */
    private static boolean shouldReset(BaseTapSettings.AbstractCommand activeCommand) {
        // Returns true only for command ids 1, 5, 6, 7, 10 and 11. For example, id 8 gives false,
        // so a key set to 8 keeps it after the opt-out reset but is reset by
        // resetClovaRelatedKeySettings, while id 11 is reset by both. The argument must not be
        // null.
        boolean isResetRequired = false;
        if (activeCommand.getCommandId() == 1) {
            isResetRequired = true;
        } else if (activeCommand.getCommandId() == 5) {
            isResetRequired = true;
        } else if (activeCommand.getCommandId() == 6) {
            isResetRequired = true;
        } else if (activeCommand.getCommandId() == 7) {
            isResetRequired = true;
        } else if (activeCommand.getCommandId() == 10) {
            isResetRequired = true;
        } else if (activeCommand.getCommandId() == 11) {
            isResetRequired = true;
        }

        return isResetRequired;
    }
}
