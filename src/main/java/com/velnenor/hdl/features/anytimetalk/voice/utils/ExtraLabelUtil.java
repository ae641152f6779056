/*
 * Packs a sound type and a tutorial flag into one label string and reads them back. Builder writes
 * the type's localized resource text and adds a fixed suffix when the tutorial flag is on. Parser
 * looks for each type's text and for that suffix, using the same getString mapping, so it
 * recognizes labels that Builder made.
 */
package com.velnenor.hdl.features.anytimetalk.voice.utils;

import android.content.Context;

import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.sound.SoundType;

public class ExtraLabelUtil {

    private static final String TUTORIAL_VIEW_FLAG = "_tutorial_view";

    /**
     * Types without their own case, UNKNOWN among them, map to the unknown text. A null type
     * throws NullPointerException at the switch.
     */
    private static String getString(Context context, SoundType soundType) {
        int stringId;
        switch (soundType) {
        case ONLINE_SOUND:
            stringId = R.string.anytime_talk_extra_string_hello;
            break;
        case OFFLINE_SOUND:
            stringId = R.string.anytime_talk_extra_string_bye;
            break;
        case GESTURE_NOD_SOUND:
            stringId = R.string.anytime_talk_extra_string_nod;
            break;
        case GESTURE_SWING_SOUND:
            stringId = R.string.anytime_talk_extra_string_swing;
            break;
        default:
            stringId = R.string.anytime_talk_extra_string_unknown;
            break;
        }

        return context.getString(stringId);
    }

    public static class Parser {

        private final Context mContext;

        private String mExtraLabel;

        public Parser(Context context) {
            mContext = context;
            mExtraLabel = "";
        }

        /**
         * Checks in a fixed order and returns the first type whose text the label contains, so an
         * earlier type wins if its text also appears inside a later type's text.
         */
        public SoundType getSoundType() {
            if (mExtraLabel.contains(getString(mContext, SoundType.ONLINE_SOUND))) {
                return SoundType.ONLINE_SOUND;
            } else if (mExtraLabel.contains(getString(mContext, SoundType.OFFLINE_SOUND))) {
                return SoundType.OFFLINE_SOUND;
            } else if (mExtraLabel.contains(getString(mContext, SoundType.GESTURE_NOD_SOUND))) {
                return SoundType.GESTURE_NOD_SOUND;
            } else if (mExtraLabel.contains(getString(mContext, SoundType.GESTURE_SWING_SOUND))) {
                return SoundType.GESTURE_SWING_SOUND;
            } else {
                return SoundType.UNKNOWN;
            }
        }

        public boolean isTutorialView() {
            return mExtraLabel.contains(TUTORIAL_VIEW_FLAG);
        }

        public Parser setExtraLabel(String extraLabel) {
            mExtraLabel = extraLabel;
            return this;
        }

    }

    public static class Builder {

        private final Context mContext;

        private SoundType mSoundType;

        private boolean mIsTutorialView;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * setSoundType must be called first. For example, OFFLINE_SOUND with the tutorial flag on
         * gives the bye text followed by "_tutorial_view".
         */
        public String build() {
            String soundTypeString = getString(mContext, mSoundType);
            if (mIsTutorialView) {
                soundTypeString += TUTORIAL_VIEW_FLAG;
            }
            return soundTypeString;
        }

        public Builder setSoundType(SoundType soundType) {
            mSoundType = soundType;
            return this;
        }

        public Builder setTutorialView(boolean flg) {
            mIsTutorialView = flg;
            return this;
        }

    }

}
