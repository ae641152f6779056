/*
 * Turns a per-locale integer ratio into a float factor through a logarithmic curve, using a map
 * supplied by the subclass.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex;

import java.util.Locale;
import java.util.Map;

public abstract class LocaleRatioMapper {
    private static final int MAX_RATIO = 1000;
    private final Map<Locale, Integer> mRatioMap;

    protected LocaleRatioMapper(final Map<Locale, Integer> ratioMap) {
        this.mRatioMap = ratioMap;
    }

    public final float get(final Locale locale) {
        final Integer ratio = this.mRatioMap.get(locale);

        // Logarithmic mapping of the ratio; a missing locale counts as 1000 and yields 1.0
        final double x = 1.001E3D - (double) Integer.valueOf(ratio != null ? ratio.intValue() : 1000).intValue();
        // A ratio of 0 gives x = 1001 and a result of 0.0, and a ratio of 900 gives x = 101 and a
        // result of about 0.33.
        return Float.valueOf((float) (1.0D - Math.log(x) / Math.log(1.001E3D)));
    }
}
