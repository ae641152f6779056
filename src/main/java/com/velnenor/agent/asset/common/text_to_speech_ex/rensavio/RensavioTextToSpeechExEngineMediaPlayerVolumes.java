/*
 * Supplies LocaleRatioMapper with a fixed table of per-locale volume ratios, used when rensavio
 * output is played through MediaPlayer.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex.rensavio;

import com.velnenor.agent.asset.common.text_to_speech_ex.LocaleRatioMapper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Referral volumes to be set while using {@code android.media.MediaPlayer}
 * with rensavio engine.
 */
public final class RensavioTextToSpeechExEngineMediaPlayerVolumes extends LocaleRatioMapper {

    /**
     * Four entries: en-US and en-GB share the highest value, 1000, while fr-FR (995) and es-ES
     * (980) are slightly lower.
     */
    private static final Map<Locale, Integer> RATIO_MAP =
            new HashMap<Locale, Integer>();

    static {
        RATIO_MAP.put(new Locale("en", "US"), 1000);
        RATIO_MAP.put(new Locale("en", "GB"), 1000);
        RATIO_MAP.put(new Locale("fr", "FR"), 995);
        RATIO_MAP.put(new Locale("es", "ES"), 980);
    }

    /**
     * Simple constructor.
     */
    public RensavioTextToSpeechExEngineMediaPlayerVolumes() {
        super(RATIO_MAP);
    }
}
