/*
 * Gives the base LocaleRatioMapper a static table from Locale to an integer ratio, filled once in
 * a static initializer and shared by every instance.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex.acapela;

import com.velnenor.agent.asset.common.text_to_speech_ex.LocaleRatioMapper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class AcapelaTextToSpeechExEngineMediaPlayerVolumes extends LocaleRatioMapper {

    private static final Map<Locale, Integer> RATIO_MAP = new HashMap<>();
    static {
        RATIO_MAP.put(new Locale("", ""), 960);
        RATIO_MAP.put(new Locale("", ""), 960);
        RATIO_MAP.put(new Locale("", ""), 970);
    }

    public AcapelaTextToSpeechExEngineMediaPlayerVolumes() {
        super(RATIO_MAP);
    }
}
