package com.velnenor.agent.asset.common.text_to_speech_ex;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import net.lingala.zip4j.exception.ZipException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TextToSpeech engine base class.
 */
public abstract class TextToSpeechExEngineBase implements TextToSpeechExEngine {

    /**
     * The random UUID comes first, so the first occurrence of this character always ends it;
     * client ids may themselves contain '/'.
     */
    private static final char UNIQUE_UTTERANCE_ID_DELIMITER = '/';

    private static final String PROPERTIES_FILE_NAME = "tts-engine";

    private static final String PROPERTIES_KEY_LOCALE = "locale";

    private static final String LOCALE_DELIMS = "_";

    /**
     * Fallback used when the properties have no locale entry or the entry does not split into
     * exactly two parts.
     */
    private static final Locale DEFAULT_LOCALE = new Locale("en", "US");

    /**
     * Uses the simple class name, so subclasses log under this base name.
     */
    private final Logger mLogger = LoggerFactory
            .getLogger(TextToSpeechExEngineBase.class.getSimpleName());

    private final String mVoiceName;

    private final File mUserDataDir;

    private final File mLocalUserDataDir;

    private final File mDataDir;

    /**
     * Keyed by the unique utterance id, not the client id, so repeated client ids never overwrite
     * each other.
     */
    private final Map<String, UtteranceCallback> mUtteranceProgressListenerMap = new HashMap<>();

    private final Properties mVoiceProperties;

    private String mEnginePackageName = "";

    /**
     * Base class constructor.
     *
     * @param context Application context
     * @param dataRootDirName sub directory for TTS data
     * @param userDataRootDirName sub directory for local user dictionary
     * @param voiceName engine voice name
     * @param propertiesFileKey encryption key of tts properties
     * @throws TextToSpeechExLanguageDataMissingException if language data is not found
     */
    protected TextToSpeechExEngineBase(Context context, String dataRootDirName,
                                       String userDataRootDirName, String voiceName,
                                       String propertiesFileKey)
            throws TextToSpeechExLanguageDataMissingException {
        // Logs are tagged with the hex identity hash so lines from separate engine instances can
        // be told apart.
        mLogger.trace("<{}>ctor(dataRootDirName:{} userDataRootDirName:{} voiceName:{}) enter",
                Integer.toHexString(hashCode()), dataRootDirName, userDataRootDirName, voiceName);
        mVoiceName = voiceName;
        mDataDir = DataDirType.TTS.resolveDirectory(context, dataRootDirName, mVoiceName);
        mUserDataDir = DataDirType.TTS_USER.resolveDirectory(context, dataRootDirName, mVoiceName);
        // A null user root falls back to the LOCAL type dir; otherwise the given name is resolved
        // directly under the files dir, without the voice name.
        mLocalUserDataDir = userDataRootDirName == null
                ? DataDirType.LOCAL.resolveDirectory(context, dataRootDirName, mVoiceName)
                : new File(context.getFilesDir(), userDataRootDirName);
        // Runs last because it needs mDataDir, and a failure here aborts construction with the
        // language-data exception.
        mVoiceProperties = loadVoiceProperties(mDataDir, propertiesFileKey);
        mLogger.trace("<{}>ctor() leave localUserDataDir:{}", Integer.toHexString(hashCode()),
                mLocalUserDataDir.getAbsolutePath());
    }

    /**
     * Loads voice properties.
     * @param dataDir data directory
     * @param propertiesFileKey encryption key of tts properties
     * @return voice properties
     * @throws TextToSpeechExLanguageDataMissingException if voice properties is not found
     */
    private Properties loadVoiceProperties(File dataDir, String propertiesFileKey)
            throws TextToSpeechExLanguageDataMissingException {
        Properties properties = new Properties();
        File propertiesFile = new File(dataDir, PROPERTIES_FILE_NAME);
        try {
            // The properties file is a zip archive named "tts-engine" that holds an entry of the
            // same name.
            net.lingala.zip4j.core.ZipFile zip  = new net.lingala.zip4j.core.ZipFile(propertiesFile);
            // The password is only applied when the archive reports it is encrypted.
            if (zip.isEncrypted()) {
                zip.setPassword(propertiesFileKey);
            }
            try (InputStream is = zip.getInputStream(zip.getFileHeader(PROPERTIES_FILE_NAME))) {
                properties.load(is);
            }
        } catch (ZipException e) {
            mLogger.debug("<{}>loadVoiceProperties() load error {}", Integer.toHexString(hashCode()),
                    propertiesFile.getAbsolutePath());
            throw new TextToSpeechExLanguageDataMissingException(propertiesFile.getAbsolutePath());
        } catch (IOException e) {
            mLogger.debug("<{}>loadVoiceProperties() load error {}", Integer.toHexString(hashCode()),
                    propertiesFile.getAbsolutePath());
            throw new TextToSpeechExLanguageDataMissingException(propertiesFile.getAbsolutePath());
        }
        return properties;
    }

    /**
     * Gets data directory.
     *
     * @return data directory
     */
    public File getDataDir() {
        return mDataDir;
    }

    /**
     * Gets engine package name of the TTS engine.
     *
     * @return engine package name
     */
    public final String getEnginePackageName() {
        return mEnginePackageName;
    }

    /**
     * Gets local user dictionary data directory.
     *
     * @return local user dictionary data directory
     */
    public File getLocalUserDataDir() {
        return mLocalUserDataDir;
    }

    /**
     * Gets local user dictionary file path associated with the engine.
     *
     * @return local user dictionary file path, {@code null} if n/a
     */
    public String getLocalUserDictionaryPath() {
        // Defaults to null; subclasses that have a local dictionary return its path.
        return null;
    }

    /**
     * Returns a Locale instance obtained from the voice properties.
     * @return Locale instance found in the voice properties
     */
    protected final Locale getLocaleFromVoiceProperties() {
        // Example: "ja_JP" gives Locale("ja","JP"); "en" or "zh_Hant_TW" fall back to en_US.
        String[] loc = mVoiceProperties.getProperty(PROPERTIES_KEY_LOCALE,
                DEFAULT_LOCALE.toString()).split(LOCALE_DELIMS);

        Locale locale = loc.length == 2 ? new Locale(loc[0], loc[1]) : DEFAULT_LOCALE;
        mLogger.trace("getLocaleFromVoiceProperties() locale:{}", locale);
        return locale;
    }

    /**
     * Gets user data directory.
     *
     * @return user data directory
     */
    public File getUserDataDir() {
        return mUserDataDir;
    }

    /**
     * Gets voice name of the TTS engine.
     *
     * @return voice name
     */
    @Override
    public final String getVoiceName() {
        return mVoiceName;
    }

    /**
     * Gets voice properties.
     *
     * @return voice properties
     */
    public Properties getVoiceProperties() {
        return mVoiceProperties;
    }

    /**
     * Creates unique utterance id and put it as a key of utterance progress listener.
     *
     * @param utteranceId utterance id specified by client
     * @param cb callback
     * @return unique utterance id
     */
    protected final String putUtteranceProgressListener(String utteranceId, UtteranceCallback cb) {
        // Example: "<uuid>/greet"; the removal methods strip up to the first '/' to recover
        // "greet".
        String uniqueUtteranceId = new StringBuilder(UUID.randomUUID().toString())
                .append(UNIQUE_UTTERANCE_ID_DELIMITER)
                .append(utteranceId).toString();

        mLogger.trace("<{}>putUtteranceProgressListener(utteranceId:{}) enter uniqueUtteranceId:{}",
                Integer.toHexString(hashCode()), utteranceId, uniqueUtteranceId);

        mUtteranceProgressListenerMap.put(uniqueUtteranceId, cb);

        mLogger.trace("<{}>putUtteranceProgressListener() leave uniqueUtteranceId:{}",
                Integer.toHexString(hashCode()), uniqueUtteranceId);

        return uniqueUtteranceId;
    }

    /**
     * Removes all utterance progress listeners.
     */
    protected final void removeAllUtteranceProgressListeners() {
        mLogger.trace("<{}>removeAllUtteranceProgressListeners() enter",
                Integer.toHexString(hashCode()));
        mUtteranceProgressListenerMap.clear();
        mLogger.trace("<{}>removeAllUtteranceProgressListeners() leave",
                Integer.toHexString(hashCode()));
    }

    /**
     * Removes utterance progress listener and calls its callback if it exists.
     *
     * @param uniqueUtteranceId unique utterance id
     */
    protected final void removeAndCallbackUtteranceProgressListenerOnDone(
            String uniqueUtteranceId) {
        // The substring after the first '/' is passed to callbacks; without a '/', indexOf gives
        // -1 and the whole id is used.
        String utteranceId = uniqueUtteranceId
                .substring(uniqueUtteranceId.indexOf(UNIQUE_UTTERANCE_ID_DELIMITER) + 1);

        mLogger.trace("<{}>removeAndCallbackUtteranceProgressListenerOnDone(uniqueUtteranceId:{}) "
                        + "enter utteranceId:{}",
                Integer.toHexString(hashCode()), uniqueUtteranceId, utteranceId);

        UtteranceCallback cb = mUtteranceProgressListenerMap
                .get(uniqueUtteranceId);

        // Removed before the callback runs, so a callback that re-registers or re-enters never
        // sees its own stale entry.
        mUtteranceProgressListenerMap.remove(uniqueUtteranceId);

        if (cb != null) {
            cb.onDone(utteranceId);
        }

        mLogger.trace("<{}>removeAndCallbackUtteranceProgressListenerOnDone() leave",
                Integer.toHexString(hashCode()));
    }

    /**
     * Removes utterance progress listener and calls its callback if it exists.
     *
     * @param uniqueUtteranceId unique utterance id
     * @param error             error code
     */
    protected final void removeAndCallbackUtteranceProgressListenerOnError(
            String uniqueUtteranceId,
            TextToSpeechExErrorCode error) {
        String utteranceId = uniqueUtteranceId
                .substring(uniqueUtteranceId.indexOf(UNIQUE_UTTERANCE_ID_DELIMITER) + 1);
        mLogger.trace("<{}>removeAndCallbackUtteranceProgressListenerOnError(uniqueUtteranceId:{}, "
                        + "error:{}) enter utteranceId:{}", Integer.toHexString(hashCode()), uniqueUtteranceId,
                error, utteranceId);

        UtteranceCallback cb = mUtteranceProgressListenerMap
                .get(uniqueUtteranceId);

        // Same ordering as the done path: remove first, then notify at most once.
        mUtteranceProgressListenerMap.remove(uniqueUtteranceId);

        if (cb != null) {
            cb.onError(utteranceId, error);
        }

        mLogger.trace("<{}>removeAndCallbackUtteranceProgressListenerOnError() leave",
                Integer.toHexString(hashCode()));
    }

    /**
     * Sets engine package name of the TTS engine.
     *
     * @param enginePackageName engine package name
     */
    protected final void setEnginePackageName(String enginePackageName) {
        // Null is ignored, so the package name is never null and keeps its previous value,
        // starting as "".
        if (enginePackageName != null) {
            this.mEnginePackageName = enginePackageName;
        }
    }
}
