package com.velnenor.hostapp.xea20.audioprompt;

import android.content.Context;
import android.os.Build;

import com.velnenor.device.Language;
import com.velnenor.eg.xea20.client.character.CharacterSettingUtil;
import com.velnenor.eg.xea20.client.character.SpotCharacterWrapper;
import com.velnenor.eg.xea20.client.character.SpotCharacterWrapper.BuiltInLanguage;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;

import java.util.Locale;

/**
 * Utility to work with Locale of the application.
 */
public class LocaleUtil {
    private static final Class<LocaleUtil> LOG_TAG = LocaleUtil.class;

    private static final Locale LOCALE_SPAIN = new Locale("es", "ES");

    /**
     * Locale for Russian in Russia.
     */
    private static final Locale LOCALE_RUSSIAN = new Locale("ru", "RU");

    private static final String LANGUAGE_ENGLISH = "en";

    /**
     * Language code for Russian.
     */
    public static final String LANGUAGE_RUSSIAN = "ru";

    private static final String LANGUAGE_SPANISH = "es";

    /**
     * This is the id of US-English used for SdicLanguageId.
     */
    public static final int LANGUAGE_ID_ENG_US = 0;

    /**
     * This is the id of UK-English used for SdicLanguageId.
     */
    public static final int LANGUAGE_ID_ENG_UK = 1;

    /**
     * This is the id of Japanese used for SdicLanguageId.
     */
    public static final int LANGUAGE_ID_JAPANESE = 2;

    /**
     * This is the id of German used for SdicLanguageId.
     */
    public static final int LANGUAGE_ID_GERMAN = 3;

    /**
     * This is the id of French used for SdicLanguageId.
     */
    public static final int LANGUAGE_ID_FRENCH = 5;

    /**
     * This is the id of Spanish used for SdicLanguageId.
     */
    public static final int LANGUAGE_ID_SPANISH = 6;

    /**
     * This is the id of Russian used for SdicLanguageId.
     */
    public static final int LANGUAGE_ID_RUSSIAN = 7;

    /**
     * This is the id of Traditional Chinese used for SdicLanguageId.
     */
    public static final int LANGUAGE_ID_TRADITIONAL_CHINESE = 8;

    /**
     * Index of language in user language.
     */
    private static final int INDEX_LANGUAGE = 0;

    /**
     * Index of region in user language.
     */
    private static final int INDEX_REGION = 1;

    /**
     * Language ID for Esw(Sdic).
     */
    public enum SdicLanguageId {
        ENG_US(LANGUAGE_ID_ENG_US, Language.en_US),
        ENG_UK(LANGUAGE_ID_ENG_UK, Language.en_UK),
        JAPANESE(LANGUAGE_ID_JAPANESE, Language.ja_JP),
        GERMAN(LANGUAGE_ID_GERMAN, Language.de_DE),
        TRADITIONAL_CHINESE(LANGUAGE_ID_TRADITIONAL_CHINESE, Language.zh_TW),
        FRENCH(LANGUAGE_ID_FRENCH, Language.fr_FR),
        SPANISH(LANGUAGE_ID_SPANISH, Language.es_ES),
        RUSSIAN(LANGUAGE_ID_RUSSIAN, Language.ru_RU);

        private final int mId;
        private final Language mLibId;

        SdicLanguageId(int id, Language lId) {
            mId = id;
            mLibId = lId;
        }

        /**
         * Get the integer ID for the language.
         *
         * @return the language id.
         */
        public int getId() {
            return mId;
        }

        public Language getLibId() {
            return mLibId;
        }
    }

    /**
     * Splits "lang_COUNTRY" on underscores, so "en_GB" gives Locale("en", "GB") and "ja" gives
     * Locale("ja"); parts after the second are dropped.
     */
    private static Locale constructLocaleFromString(String local) {
        String[] parts = local.split("_", 0);
        // With limit 0, split returns zero parts only for input like "_" or "__"; an empty string
        // yields one empty part, not zero.
        if (parts.length == 0) {
            HostAppLog.w(LOG_TAG, "Unknown locale format :" + local);
            return null;
        } else {
            if (parts.length > 1) {
                String language = parts[0];
                String country = parts[1];
                return new Locale(language, country);
            } else {
                String language = parts[0];
                return new Locale(language);
            }
        }
    }

    /**
     * Get current Locale which is set from configuration in a context.
     *
     * @param context Host application context.
     * @return Current locale configure in the application.
     */
    public static Locale getConfigurationLocale(Context context) {
        // From API 24 the configuration may hold a locale list; only its first, preferred entry is
        // used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getLocales() is only available from API level 24.
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    /**
     * Get Locale from corpus-data language of active archive.
     *
     * @param context Host application context.
     * @return Locale which is associated with the active(installed) archive.
     */
    public static Locale getLocaleFromActiveSagentLanguage(final Context context) {
        final Locale defaultLocale = Locale.US;
        final String archiveBaseName = CharacterSettingUtil.getInstalledArchiveBaseName(context,
                null);
        if (archiveBaseName != null) {
            try {
                SpotCharacterWrapper character = new SpotCharacterWrapper(context, archiveBaseName);
                return character.getLocale();
            } catch (SpotCharacterWrapper.CharacterNotFoundException e) {
                final String fallbackName = CharacterSettingUtil.getFallbackArchiveBaseName(
                        context, null);
                if (fallbackName != null) {
                    try {
                        SpotCharacterWrapper character = new SpotCharacterWrapper(
                                context, fallbackName);
                        return character.getLocale();
                    } catch (SpotCharacterWrapper.CharacterNotFoundException e1) {
                        return defaultLocale;
                    }
                } else {
                    HostAppLog.w(LOG_TAG, "getLocaleFromActiveSagentLanguage: "
                            + "fallback archiveBaseName is null.");
                    return defaultLocale;
                }
            }
        } else {
            HostAppLog.w(LOG_TAG, "getLocaleFromActiveSagentLanguage: "
                    + "active archiveBaseName is null.");
            return defaultLocale;
        }
    }

    /**
     * Get the resource string of locale name corresponding to Language ID
     * the locale name is to find which archive set to download.
     *
     * @param context    Context to referring resource in.
     * @param languageId ID of language
     * @return Locale name as String
     */
    public static String getLocaleResourceStringByLanguageId(Context context, int languageId) {
        int stringResourceId;
        switch (languageId) {
            case LANGUAGE_ID_ENG_UK:
                stringResourceId =
                        R.string.host_strings_dailyassist_readout_items_news_source_uk_txt;
                break;
            case LANGUAGE_ID_JAPANESE:
                stringResourceId =
                        R.string.host_strings_dailyassist_readout_items_news_source_jp_txt;
                break;
            case LANGUAGE_ID_GERMAN:
                stringResourceId =
                        R.string.host_strings_dailyassist_readout_items_news_source_de_txt;
                break;
            case LANGUAGE_ID_FRENCH:
                stringResourceId =
                        R.string.host_strings_dailyassist_readout_items_news_source_fr_txt;
                break;
            case LANGUAGE_ID_SPANISH:
                stringResourceId =
                        R.string.host_strings_dailyassist_readout_items_news_source_es_txt;
                break;
            case LANGUAGE_ID_RUSSIAN:
                stringResourceId =
                        R.string.host_strings_dailyassist_readout_items_news_source_ru_txt;
                break;
            case LANGUAGE_ID_TRADITIONAL_CHINESE:
                stringResourceId =
                        R.string.host_strings_dailyassist_readout_items_news_source_tw_txt;
                break;
            case LANGUAGE_ID_ENG_US:
            default:
                stringResourceId =
                        R.string.host_strings_dailyassist_readout_items_news_source_us_txt;
                break;
        }
        return context.getString(stringResourceId);
    }

    /**
     * Get the resource string of locale name corresponding to a locale
     * the locale name is to find which archive set to download.
     *
     * @param context Context to referring resource in.
     * @param locale  The locale to find string
     * @return Locale name as String
     */
    public static String getLocaleResourceStringByLocale(final Context context,
                                                         final Locale locale) {
        int stringResourceId = R.string.host_strings_dailyassist_readout_items_news_source_us_txt;
        if (BuiltInLanguage.EN_GB.getLocale().equals(locale)) {
            stringResourceId = R.string.host_strings_dailyassist_readout_items_news_source_uk_txt;
        } else if (BuiltInLanguage.FR_FR.getLocale().equals(locale)) {
            stringResourceId = R.string.host_strings_dailyassist_readout_items_news_source_fr_txt;
        } else if (BuiltInLanguage.ES_ES.getLocale().equals(locale)) {
            stringResourceId = R.string.host_strings_dailyassist_readout_items_news_source_es_txt;
        } else if (BuiltInLanguage.DE_DE.getLocale().equals(locale)) {
            stringResourceId = R.string.host_strings_dailyassist_readout_items_news_source_de_txt;
        } else if (BuiltInLanguage.RU_RU.getLocale().equals(locale)) {
            stringResourceId = R.string.host_strings_dailyassist_readout_items_news_source_ru_txt;
        } else if (BuiltInLanguage.JA_JP.getLocale().equals(locale)) {
            stringResourceId = R.string.host_strings_dailyassist_readout_items_news_source_jp_txt;
        } else if (BuiltInLanguage.ZH_TW.getLocale().equals(locale)) {
            stringResourceId = R.string.host_strings_dailyassist_readout_items_news_source_tw_txt;
        }

        return context.getString(stringResourceId);
    }

    /**
     * Retrieves character {@link BuiltInLanguage} using the string language retrieved from
     * corpus data.
     *
     * @param context    Context to referring resource in.
     * @param language Language string from corpus data.
     * @return BuiltInLanguage - that could be provided to build SpotCharacterWrapper object.
     */
    public static BuiltInLanguage getOldLanguageByString(Context context, String language) {
        if (context.getString(R.string.sagent_item_lang_de).equals(language)) {
            return BuiltInLanguage.DE_DE;
        } else if (context.getString(R.string.sagent_item_lang_uk).equals(language)) {
            return BuiltInLanguage.EN_GB;
        } else if (context.getString(R.string.sagent_item_lang_es).equals(language)) {
            return BuiltInLanguage.ES_ES;
        } else if (context.getString(R.string.sagent_item_lang_fr).equals(language)) {
            return BuiltInLanguage.FR_FR;
        } else if (context.getString(R.string.sagent_item_lang_tw).equals(language)) {
            return BuiltInLanguage.ZH_TW;
        } else if (context.getString(R.string.sagent_item_lang_ru).equals(language)) {
            return BuiltInLanguage.RU_RU;
        } else if (context.getString(R.string.sagent_item_lang_jp).equals(language)) {
            return BuiltInLanguage.JA_JP;
        } else {
            return BuiltInLanguage.EN_US;
        }
    }

    /**
     * Get Sdic language id for use in SDiC
     *
     * @param context Context to referring resource in.
     * @param language String obtained from corpus data, which is matched against the
     *                 language resource strings.
     * @return SdicLanguageId which is corresponding to the language corpus data.
     */
    public static SdicLanguageId getSdicLanguageId(Context context, String language) {
        if (context.getString(R.string.sagent_item_lang_de).equals(language)) {
            return SdicLanguageId.GERMAN;
        } else if (context.getString(R.string.sagent_item_lang_uk).equals(language)) {
            return SdicLanguageId.ENG_UK;
        } else if (context.getString(R.string.sagent_item_lang_es).equals(language)) {
            return SdicLanguageId.SPANISH;
        } else if (context.getString(R.string.sagent_item_lang_fr).equals(language)) {
            return SdicLanguageId.FRENCH;
        } else if (context.getString(R.string.sagent_item_lang_ru).equals(language)) {
            return SdicLanguageId.RUSSIAN;
        } else if (context.getString(R.string.sagent_item_lang_jp).equals(language)) {
            return SdicLanguageId.JAPANESE;
        } else if (context.getString(R.string.sagent_item_lang_tw).equals(language)) {
            return SdicLanguageId.TRADITIONAL_CHINESE;
        }
        return SdicLanguageId.ENG_US;
    }

    /**
     * Get Sdic language id for use in SDiC
     *
     * @param locale Locale that identifies what language to be used.
     * @return SdicLanguageId which is corresponding to the locale.
     */
    public static SdicLanguageId getSdicLanguageId(Locale locale) {
        // Matches on language alone except for English, where only exactly en-GB gives ENG_UK;
        // en-AU and similar fall back to ENG_US.
        String language = locale.getLanguage();
        if (Locale.JAPANESE.getLanguage().equals(language)) {
            return SdicLanguageId.JAPANESE;
        } else if (Locale.UK.equals(locale)) {
            return SdicLanguageId.ENG_UK;
        } else if (LANGUAGE_SPANISH.equals(language)) {
            return SdicLanguageId.SPANISH;
        } else if (Locale.GERMAN.getLanguage().equals(language)) {
            return SdicLanguageId.GERMAN;
        } else if (Locale.FRENCH.getLanguage().equals(language)) {
            return SdicLanguageId.FRENCH;
        } else if (LANGUAGE_RUSSIAN.equals(language)) {
            return SdicLanguageId.RUSSIAN;
        } else if (Locale.TAIWAN.getLanguage().equals(language)) {
            return SdicLanguageId.TRADITIONAL_CHINESE;
        }
        return SdicLanguageId.ENG_US;
    }

    /**
     * Get SupportedLocale from current Locale.
     *
     * @return Return corresponding SupportedLocale from current Locale.
     */
    private static Locale getSupportedLocaleByCurrentLocale() {
        Locale currentLocale = Locale.getDefault();
        if (currentLocale.getLanguage().equals(LANGUAGE_ENGLISH)) {
            return Locale.UK;
        } else if (currentLocale.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            return Locale.JAPAN;
        } else if (currentLocale.getLanguage().equals(Locale.GERMAN.getLanguage())) {
            return Locale.GERMANY;
        } else if (currentLocale.getLanguage().equals(Locale.TRADITIONAL_CHINESE
                .getLanguage())) {
            return Locale.TRADITIONAL_CHINESE;
        } else if (currentLocale.getLanguage().equals(Locale.FRENCH.getLanguage())) {
            return Locale.FRANCE;
        } else if (currentLocale.getLanguage().equals(LANGUAGE_SPANISH)) {
            return LOCALE_SPAIN;
        } else if (currentLocale.getLanguage().equals(LANGUAGE_RUSSIAN)) {
            return LOCALE_RUSSIAN;
        }
        return Locale.US;
    }

    /**
     * Identify if the locale language is Japanese
     *
     * @param locale Locale to identify.
     * @return {@code true} in case the locale language is Japanese,
     * {@code false} in other case.
     */
    public static boolean isJapaneseLanguage(final Locale locale) {
        // Throws NullPointerException if locale is null.
        return Locale.JAPANESE.getLanguage().equals(locale.getLanguage());
    }
}
