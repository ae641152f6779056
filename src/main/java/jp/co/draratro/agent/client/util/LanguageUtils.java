package jp.co.draratro.agent.client.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.util.Locale;

import jp.co.draratro.agent.client.AppResource;

/**
 * Language helpers of the agent: picks the segment of a multi-language text for a locale and
 * resolves the device locale to one the agent supports.
 */
public final class LanguageUtils {

    /**
     * The order of the '|'-separated segments of a multi-language text: German, two English,
     * Spanish, French, Italian, Russian, Japanese.
     */
    private static final String[] SEGMENT_LOCALES = {
        "de_DE", "en_GB", "en_US", "es_ES", "fr_FR", "it_IT", "ru_RU", "ja_JP"
    };

    private static final String DEFAULT_LOCALE = "en_US";

    private LanguageUtils() {
    }

    /**
     * Returns the segment of text for the locale. A text without '|' is returned as it is; a
     * locale without a segment gets the en_US one.
     *
     * @param context      the context
     * @param localeString the locale in its toString() form, e.g. "ja_JP"
     * @param text         the text, one segment per language separated by '|'
     * @return the segment for the locale
     */
    public static String pickVariant(final Context context, final String localeString, final String text) {
        if (text == null || text.indexOf('|') < 0) {
            return text;
        }
        final String[] segments = text.split("\\|", -1);
        int index = indexOf(localeString);
        if (index < 0) {
            index = indexOf(DEFAULT_LOCALE);
        }
        return index < segments.length ? segments[index] : segments[0];
    }

    private static int indexOf(final String localeString) {
        for (int i = 0; i < SEGMENT_LOCALES.length; i++) {
            if (SEGMENT_LOCALES[i].equalsIgnoreCase(localeString)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Resolves the locale to one of the agent's languages (sagent_languageValues): the same locale,
     * else the first with the same language, else en_US.
     *
     * @param context the context
     * @param locale  the locale
     * @return the supported locale in its toString() form
     */
    public static String resolveSupportedLocale(final Context context, final Locale locale) {
        final String[] supported = context.getResources().getStringArray(AppResource.array.sagent_languageValues);
        for (final String value : supported) {
            if (value.equalsIgnoreCase(locale.toString())) {
                return value;
            }
        }
        for (final String value : supported) {
            if (value.toLowerCase(Locale.ROOT).startsWith(locale.getLanguage().toLowerCase(Locale.ROOT) + "_")) {
                return value;
            }
        }
        return DEFAULT_LOCALE;
    }

    /**
     * Returns the string resource's segment for the device locale.
     *
     * @param context the context
     * @param resId   the string resource
     * @return the localized text
     */
    public static String getLocalizedString(final Context context, final int resId) {
        return pickVariant(context, resolveSupportedLocale(context, Locale.getDefault()), context.getString(resId));
    }

    /**
     * Returns the colour of the resource.
     *
     * @param context the context
     * @param colorId the colour resource
     * @return the colour
     */
    public static int getColorCompat(final Context context, final int colorId) {
        return ContextCompat.getColor(context, colorId);
    }
}
