/*
 * Describes one engine voice from an id and a string map. The id serves as both identifier and
 * name, and the locale is parsed from the map's "locale" entry.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex.acapela;

import com.velnenor.agent.asset.common.text_to_speech_ex.VoiceDescriptor;

import java.util.Locale;
import java.util.Map;

/**
 * VoiceDescriptor for acapela
 */
public final class AcapelaTextToSpeechExVoice extends VoiceDescriptor {

    /**
     * ボイスID
     */
    private final String mId;

    /**
     * voice 毎の情報
     * 
     * <pre>
     *   {
     *     "locale":"ja-JP"
     *   }
     * </pre>
     * 
     */
    private final Map<String, String> mInfoMap;

    public AcapelaTextToSpeechExVoice(final String id, final Map<String, String> infoMap) {
        this.mId = id;
        this.mInfoMap = infoMap;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mId;
    }

    /**
     * Splits the entry on '-' and needs exactly two parts, so "ja-JP" gives language ja and
     * country JP. A missing entry, "en" or a three-part value such as "zh-Hant-TW" all give
     * Locale.ROOT.
     */
    @Override
    public Locale getLocale() {
        final String localeString = mInfoMap.get("locale");
        if (localeString == null) {
            return Locale.ROOT;
        }
        final String[] parts = localeString.split("-");
        if (parts.length != 2) {
            return Locale.ROOT;
        }
        return new Locale(parts[0], parts[1]);
    }
}
