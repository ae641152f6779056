package jp.co.draratro.agent.client.config;

import java.util.Locale;

/**
 * Enum class for {@link Locale} which is supported in this application.
 */
@Deprecated
public enum SupportedLocale {
    /**
     * The first argument is the archive base name, always "default-" followed by the language and
     * country of the locale.
     */
    EN_US("default-en_US", new Locale("en", "US")),
    EN_GB("default-en_GB", new Locale("en", "GB")),
    FR_FR("default-fr_FR", new Locale("fr", "FR")),
    ES_ES("default-es_ES", new Locale("es", "ES")),
    IT_IT("default-it_IT", new Locale("it", "IT")),
    DE_DE("default-de_DE", new Locale("de", "DE")),
    RU_RU("default-ru_RU", new Locale("ru", "RU")),
    JA_JP("default-ja_JP", new Locale("ja", "JP")),
    ZH_TW("default-zh_TW", new Locale("zh", "TW"));

    private final String mArchiveBaseName;

    /**
     * The locale is kept with each constant but nothing in this enum reads it.
     */
    @SuppressWarnings("UnusedDeclaration")
    private final Locale mLocale;

    SupportedLocale(final String archiveBaseName, final Locale locale) {
        mArchiveBaseName = archiveBaseName;
        mLocale = locale;
    }

    /**
     * Gets archive base name.
     * @return the archive base name
     */
    public String getArchiveBaseName() {
        return mArchiveBaseName;
    }
}
