package com.velnenor.eg.xea20.client.character;

import android.content.Context;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.draratro.agent.client.voice2.AgentCharacter;
import jp.co.draratro.agent.client.voice2.CharacterResolver;

/**
 * Wraps an AgentCharacter and adds lookup of builtin characters by archive base name.
 */
public class SpotCharacterWrapper {
    /**
     * Hardcoded list of available languages.
     */
    public enum BuiltInLanguage {
        EN_US("default-en_US", new Locale("en", "US")),
        EN_GB("default-en_GB", new Locale("en", "GB")),
        FR_FR("default-fr_FR", new Locale("fr", "FR")),
        ES_ES("default-es_ES", new Locale("es", "ES")),
        IT_IT("default-it_IT", new Locale("it", "IT")),
        DE_DE("default-de_DE", new Locale("de", "DE")),
        RU_RU("default-ru_RU", new Locale("ru", "RU")),
        JA_JP("default-ja_JP", new Locale("ja", "JP")),
        ZH_TW("default-zh_TW", new Locale("zh", "TW"));

        /**
         * Filled once by the static block below; names must be unique or a later constant replaces
         * an earlier one.
         */
        private static final ConcurrentHashMap<String, BuiltInLanguage> ARCHIVE_BASE_NAME_MAP =
                new ConcurrentHashMap<>();

        static {
            for (BuiltInLanguage language : values()) {
                ARCHIVE_BASE_NAME_MAP.put(language.getArchiveBaseName(), language);
            }
        }

        private final String mArchiveBaseName;
        private final Locale mLocale;

        BuiltInLanguage(final String pArchiveBaseName, final Locale pLocale) {
            mArchiveBaseName = pArchiveBaseName;
            mLocale = pLocale;
        }

        /**
         * Gets a BuiltInLanguage object that has the archive base name specified.
         * @param pArchiveBaseName the archive base name for BuiltInLanguage.
         * @return the BuiltInLanguage object.
         */
        public static BuiltInLanguage fromArchiveBaseName(final String pArchiveBaseName) {
            // Returns null for an unknown name or a name that is not among the archive names
            // above.
            return ARCHIVE_BASE_NAME_MAP.get(pArchiveBaseName);
        }

        public String getArchiveBaseName() {
            return mArchiveBaseName;
        }

        public Locale getLocale() {
            return mLocale;
        }
    }

    private final AgentCharacter mSpotCharacter;
    private final Context mContext;

    /**
     * Creates a SpotCharacterWrapper object for builtin language.
     * @param pContext The context of application.
     * @param pLanguage The builtin language.
     */
    public SpotCharacterWrapper(final Context pContext, final BuiltInLanguage pLanguage) {
        mContext = pContext;
        String archiveBaseName = pLanguage.getArchiveBaseName();
        mSpotCharacter = getBuiltinSpotCharacter(archiveBaseName);
        // A builtin enum entry with no matching resolver character is a configuration error, not a
        // missing plug-in.
        if (mSpotCharacter == null) {
            throw new RuntimeException("Builtin archive " + archiveBaseName + " doesn't exist.\n" +
                    "Please check the configuration.");
        }
    }

    /**
     * Creates a SpotCharacterWrapper object for specified archive base name.
     * @param pContext The context of application.
     * @param pArchiveBaseName The archive base name for character type.
     */
    public SpotCharacterWrapper(final Context pContext, final String pArchiveBaseName) {
        mContext = pContext;
        mSpotCharacter = getSpotCharacter(pArchiveBaseName);
        if (mSpotCharacter == null) {
            // getSpotCharacter never returns null, so this exception is not raised for an unknown
            // name.
            throw new CharacterNotFoundException(pArchiveBaseName + " doesn't exist.");
        }
    }

    /**
     * Wraps the character as given, with no lookup or null check.
     */
    public SpotCharacterWrapper(final Context pContext, final AgentCharacter pCharacter) {
        mContext = pContext;
        mSpotCharacter = pCharacter;
    }

    private AgentCharacter getBuiltinSpotCharacter(final String pArchiveBaseName) {
        for (AgentCharacter character: CharacterResolver.loadDefaultCharacters(mContext)) {
            // Throws NullPointerException if a resolved character has a null archive base name.
            if (character.getArchiveBaseName().equals(pArchiveBaseName)) {
                return character;
            }
        }
        return null;

    }

    private AgentCharacter getSpotCharacter(final String pArchiveBaseName) {
        // Builtin characters are the fallback list if resolving all characters throws
        // NullPointerException.
        List<AgentCharacter> resolveResult = CharacterResolver.loadDefaultCharacters(mContext);
        try {
            resolveResult = CharacterResolver.loadCharacters(mContext);
        } catch (NullPointerException e) {}

        for (AgentCharacter character: resolveResult) {
            if (character.getArchiveBaseName().equals(pArchiveBaseName)) {
                return character;
            }
        }
        // An unknown name yields a placeholder instead of null; for example, "foo" gives a plug-in
        // named "Unknown".
        return new DummySpotCharacterImpl(pArchiveBaseName);
    }

    /**
     *  Returns archive base name. ex) default-xx_YY
     * @return Archive base name.
     */
    public String getArchiveBaseName() {
        return mSpotCharacter.getArchiveBaseName();
    }

    /**
     * Returns displayed name for character type. ex) English(US)
     * @return displayed name for character type.
     */
    public String getDisplayName() {
        return mSpotCharacter.getDisplayName();
    }

    /**
     * Returns forced config Url.
     * @return the config Url.
     */
    public String getForcedConfigUrl() {
        return mSpotCharacter.getForcedConfigUrl();
    }

    /**
     * Returns Locale. ex) Locale("en", "US")
     * @return locale of the character type.
     */
    public Locale getLocale() {
        return mSpotCharacter.getLocale();
    }

    /**
     * Returns AgentCharacter object.
     * @return The AgentCharacter object.
     */
    public AgentCharacter getSpotCharacter() {
        return mSpotCharacter;
    }

    /**
     * Returns the type of the character.
     * @return Character type.
     */
    public AgentCharacter.CharacterType getType() {
        return mSpotCharacter.getType();
    }

    /**
     * Checks if character type is builtin or not.
     * @param pLanguage The builtin language to match, or null to match any builtin language.
     * @return True if character type is builtin character otherwise false.
     */
    public boolean isBuiltInLanguage(final BuiltInLanguage pLanguage) {
        String currentArchiveBaseName = getArchiveBaseName();
        // Checked against the resolver's builtin list, not the enum, so a builtin character
        // missing from the enum still counts when pLanguage is null.
        return getBuiltinSpotCharacter(currentArchiveBaseName) != null
                && (
                        pLanguage == null
                                || currentArchiveBaseName.equals(pLanguage.mArchiveBaseName));
    }

    /**
     * Exception for no-existing character type to be specified.
     */
    public static class CharacterNotFoundException extends RuntimeException {
        CharacterNotFoundException(final String pMessage) {
            super(pMessage);
        }
    }
}
