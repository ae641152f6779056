/*
 * Converts between avatar sound types and the app's SoundType values. HELLO and ONLINE both become
 * ONLINE_SOUND, so HELLO converts back as ONLINE.
 */
package com.velnenor.hdl.features.anytimetalk.voice.utils;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.hdl.features.anytimetalk.voice.sound.SoundType;

public class SoundTypeUtil {
    /**
     * Avatar types not listed fall back to SoundType.UNKNOWN. A null type throws
     * NullPointerException at the switch.
     */
    public static SoundType fromAvatarSoundType(AvatarSound.Type type) {
        switch (type) {
            case ONLINE:
            case HELLO:
                return SoundType.ONLINE_SOUND;
            case BYE:
                return SoundType.OFFLINE_SOUND;
            case GOOD:
                return SoundType.GESTURE_NOD_SOUND;
            case BAD:
                return SoundType.GESTURE_SWING_SOUND;
            default:
                return SoundType.UNKNOWN;
        }
    }

    /**
     * SoundType values with no avatar counterpart, UNKNOWN included, return null, so callers must
     * check the result.
     */
    public static AvatarSound.Type toAvatarSoundType(SoundType type) {
        switch (type) {
            case ONLINE_SOUND:
            case ONLINE_USER_READOUT:
                return AvatarSound.Type.ONLINE;
            case OFFLINE_SOUND:
                return AvatarSound.Type.ONLINE;
            case GESTURE_NOD_SOUND:
                return AvatarSound.Type.GOOD;
            case GESTURE_SWING_SOUND:
                return AvatarSound.Type.BAD;
            default:
                return null;
        }
    }
}
