package com.velnenor.agent.egfw.engine.lang;

import com.velnenor.agent.egfw.engine.Version;

/**
 * Versions of the component language that the loaders understand, named in a source by its
 * "LanguageVersion" key.
 */
public enum LanguageVersion implements Version {

    V1("1.0");

    /** The newest language version, used for components built in code. */
    public static final LanguageVersion LAST = V1;

    private final String mText;

    LanguageVersion(String text) {
        mText = text;
    }

    /**
     * Returns the version written as the given text ("1.0" or "1"), or null when the text is
     * absent or names no known version.
     */
    public static LanguageVersion of(String text) {
        if (text == null) {
            return null;
        }
        for (LanguageVersion version : values()) {
            if (version.mText.equals(text) || version.mText.equals(text + ".0")) {
                return version;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return mText;
    }
}
