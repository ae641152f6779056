/*
 * Chooses a text-to-speech engine for a locale from a fixed table of language and country pairs,
 * falling back to GOOGLE for any pair not listed.
 */
package jp.co.draratro.agent.client.model.dialog;

import com.velnenor.agent.asset.common.text_to_speech_ex.EngineType;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * TextToSpeech engine assignment
 */
public final class TtsEngineAssignment {

    private TtsEngineAssignment() {
    }

    private static final Map<Locale, EngineType> MAP = new HashMap<>();

    static {
        MAP.put(new Locale("en", "US"), EngineType.RENSAVIO);
        MAP.put(new Locale("en", "GB"), EngineType.RENSAVIO);
        MAP.put(new Locale("fr", "FR"), EngineType.RENSAVIO);
        MAP.put(new Locale("es", "ES"), EngineType.RENSAVIO);
        MAP.put(new Locale("it", "IT"), EngineType.ACAPELA);
        MAP.put(new Locale("de", "DE"), EngineType.ACAPELA);
        MAP.put(new Locale("ru", "RU"), EngineType.ACAPELA);
        MAP.put(new Locale("ja", "JP"), EngineType.TOSHIBA);
        MAP.put(new Locale("zh", "TW"), EngineType.GOOGLE);
    }

    public static EngineType assign(final Locale locale) {
        // Rebuilding the locale from language and country drops any variant, so en_US with a
        // variant still finds RENSAVIO. A locale with no country, such as plain fr, misses the
        // table and gets GOOGLE.
        Locale l = new Locale(locale.getLanguage(), locale.getCountry());
        EngineType et = MAP.get(l);
        if (et != null) {
            return et;
        }
        return EngineType.GOOGLE;
    }
}
