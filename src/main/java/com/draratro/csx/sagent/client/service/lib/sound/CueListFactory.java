/*
 * Picks a cue list by TTS engine name: exactly "CROFT" gives the Croft list, and anything else,
 * including null or "croft", gives the default list.
 */
package com.draratro.csx.sagent.client.service.lib.sound;

import java.util.Locale;

public final class CueListFactory {
    public static CueList create(final String ttsName, final Locale locale) {
        if ("CROFT".equals(ttsName)) {
            return new CroftCueList(locale);
        }

        // default
        return new DefaultCueList(locale);
    }
}
