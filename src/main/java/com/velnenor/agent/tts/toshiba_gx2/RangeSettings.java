/*
 * Holds the allowed range and default for each of the four voice settings as a Setting<Float>.
 * Each FloatRange constructor checks its bounds while the class initialises, so an inconsistent
 * max, min and default would throw at that point.
 */
package com.velnenor.agent.tts.toshiba_gx2;

import com.velnenor.agent.tts.a.Setting;
import com.velnenor.agent.tts.b.FloatRange;

final class RangeSettings {
    /**
     * Range specification of pitch value.
     */
    private static final Float PITCH_MAX = 12.0f;
    private static final Float PITCH_MIN = -12.0f;
    private static final Float PITCH_DEFAULT = 0.0f;
    static final Setting<Float> PITCH_RANGE = new FloatRange(PITCH_MAX, PITCH_MIN, PITCH_DEFAULT);

    /**
     * Range specification of speed value.
     */
    private static final Float SPEED_MAX = 3.0f;
    private static final Float SPEED_DEFAULT = 1.0f;
    /**
     * 1 / 3.0f evaluates to about 0.333f, so valid speeds run from about 0.333 up to 3.0, with 1.0
     * as the default.
     */
    private static final Float SPEED_MIN = 1 / 3.0f;
    static final Setting<Float> SPEED_RANGE = new FloatRange(SPEED_MAX, SPEED_MIN, SPEED_DEFAULT);

    /**
     * Range specification of volume value.
     */
    private static final Float VOLUME_MAX = 3.0f;
    private static final Float VOLUME_DEFAULT = 1.0f;
    private static final Float VOLUME_MIN = 0.0f;
    static final Setting<Float> VOLUME_RANGE = new FloatRange(VOLUME_MAX, VOLUME_MIN, VOLUME_DEFAULT);

    /**
     * Range specification of depth value.
     */
    private static final Float DEPTH_MAX = 1.5f;
    private static final Float DEPTH_DEFAULT = 1.0f;
    /**
     * 2 / 3.0f evaluates to about 0.667f, so valid depths run from about 0.667 up to 1.5.
     */
    private static final Float DEPTH_MIN = 2 / 3.0f;
    static final Setting<Float> DEPTH_RANGE = new FloatRange(DEPTH_MAX, DEPTH_MIN, DEPTH_DEFAULT);
}
