package jp.co.draratro.agent.client.model.voice;

import android.content.Context;

import com.google.common.base.Objects;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.draratro.agent.client.util.LanguageUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Voice provided by another package.
 */
public class OtherVoice extends Voice {

    /** Key string for setting default display text. */
    private static final String DEFAULT_DISPLAY_TEXT_KEY = "default";

    /** Package name of other app. */
    private String mPackageName;

    /** Context. */
    private final Context mContext;

    /**
     * Constructor.
     *
     * @param application the context
     */
    public OtherVoice(Context application) {
        mContext = application;
    }

    /**
     * get locale display name by system current locale.
     *
     * @param displayText full display text
     * @param locale system current locale
     * @return localized display name
     */
    private String getDisplayNameByLocale(String displayText, String locale) {
        Map<String, String> languageMap = new HashMap<>();

        // The raw text is a list of "locale=name" pairs separated by ':', for example
        // "default=Voice:ja_JP=Koe". Entries not made of exactly one '=' pair are skipped.
        String[] entries = displayText.split(":");
        if (entries.length == 0) {
            return null;
        }

        for (String entry : entries) {
            String[] keyValue = entry.split("=");
            if (keyValue.length == 2) {
                languageMap.put(keyValue[0], keyValue[1]);
            }
        }

        if (languageMap.isEmpty()) {
            return "UNKNOWN"; // Default fallback.
        }

        String displayName;

        displayName = languageMap.get(locale);
        // When the locale has no entry, or its name is empty, the "default" entry is used. The
        // result can still be null if that entry is missing too.
        if (StringUtils.isEmpty(displayName)) {
            //set default text
            displayName = languageMap.get(DEFAULT_DISPLAY_TEXT_KEY);
        }

        return displayName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof OtherVoice)) {
            return false;
        }

        OtherVoice otherVoice = (OtherVoice)obj;

        // Equality and hashCode depend only on the package name, so two voices from the same
        // package are equal whatever their locale or text.
        return Objects.equal(this.mPackageName, otherVoice.mPackageName);
    }

    @Override
    public String getDisplayText() {
        String locale = LanguageUtils
                .resolveSupportedLocale(mContext, Locale.getDefault());
        // The localized name is chosen from the raw text on every call. getRawDisplayText returns
        // the unparsed value.
        return getDisplayNameByLocale(super.getDisplayText(), locale);
    }

    /**
     * package name.
     *
     * @return package name
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * get raw display text.
     *
     * @return raw display text
     */
    public String getRawDisplayText() {
        return super.getDisplayText();
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mPackageName);
    }

    /**
     * set package name to OtherVoice.
     *
     * @param packageName package name
     */
    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    @Override
    public String toString() {
        String result = mPackageName;

        return super.toString() +
                "otherVoice={" +
                "mPackageName:" + result +
                "}";
    }
}
