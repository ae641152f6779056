/*
 * Keeps a set of language-change listeners and, when updateLocale is called, passes the new Locale
 * to each registered listener in turn.
 */
package com.velnenor.hostapp.xea20.audioprompt;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AudioPromptLanguageController {
    public static final String FEATURE_NAME = "hostapp_feature_audioLanguage";

    /**
     * A copy-on-write set holds one entry per listener, even if it is added twice, and a change
     * made during updateLocale is not seen by that pass.
     */
    private final Set<OnLanguageChangedListener> mLocaleChangedListeners = new CopyOnWriteArraySet<>();

    public void registerChangeListener(OnLanguageChangedListener listener) {
        mLocaleChangedListeners.add(listener);
    }

    public void unregisterChangeListener(OnLanguageChangedListener listener) {
        mLocaleChangedListeners.remove(listener);
    }

    public void updateLocale(Locale newLocale) {
        for (OnLanguageChangedListener listener : mLocaleChangedListeners) {
            listener.onChange(newLocale);
        }
    }

    public interface OnLanguageChangedListener {
        void onChange(Locale newLocale);
    }
}
