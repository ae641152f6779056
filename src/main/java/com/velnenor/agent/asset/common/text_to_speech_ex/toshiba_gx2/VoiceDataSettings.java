package com.velnenor.agent.asset.common.text_to_speech_ex.toshiba_gx2;

import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExLanguageDataMissingException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds paths of voice data settings.
 */
public final class VoiceDataSettings {

    /** Logger. **/
    private static final Logger sLogger = LoggerFactory.getLogger(VoiceDataSettings.class);

    /**
     * List of file sets of language dictionary.
     * A file set consists of two files.
     */
    private final DicSet[] dicSets;

    /**
     * List of file sets of user dictionary.
     */
    private final UserDictSet[] userDictSets;

    /** Setting 'pitch' value. */
    private final float pitch;

    /** Setting 'speed' value. */
    private final float speed;

    /** Setting 'volume' value. */
    private final float mVolume;

    /** Setting 'depth' value. */
    private final float depth;

    /**
     * Constructor.
     *
     * @param dicSets files of language dictionary.
     * @param userDictSets files of user dictionary.
     */
    private VoiceDataSettings(final DicSet[] dicSets, final UserDictSet[] userDictSets,
                              final float pitch, final float speed,
                              final float volume, final float depth) {
        this.dicSets = dicSets;
        this.userDictSets = userDictSets;
        this.pitch = pitch;
        this.speed = speed;
        this.mVolume = volume;
        this.depth = depth;
    }

    /**
     * Retrieves the floating-point number as float value in properties.
     *
     * @param properties voice properties
     * @param key key of the item.
     * @param defaultValue default value of the item.
     * @return float value
     * @throws TextToSpeechExLanguageDataMissingException
     *             if NumberFormatException occurred when parsing a float number.
     */
    private static float parseFloatProperty(final Properties properties, final String key, final String defaultValue)
        throws TextToSpeechExLanguageDataMissingException {
        // A missing key takes the given default string, but a value that is present and does not
        // parse fails the whole load rather than falling back.
        final String str = properties.getProperty(key, defaultValue);
        try {
            return Float.parseFloat(str);
        } catch (final NumberFormatException e) {
            sLogger.debug("retrieveFloatValue() {} \"{}\"",
                    e.getClass().getSimpleName(), str);
            throw new TextToSpeechExLanguageDataMissingException(key + " = " + str);
        }
    }

    /**
     * Retrieves file paths for voice data library setting.
     *
     * @param engine engine holding the data directories and voice properties
     * @return files of library settings
     * @throws TextToSpeechExLanguageDataMissingException
     *             if missing data exists or cannot retrieve the data
     */
    public static VoiceDataSettings load(final ToshibaGx2TextToSpeechExEngine engine)
        throws TextToSpeechExLanguageDataMissingException {
        File dataDir = engine.getDataDir();
        File userDataDir = engine.getUserDataDir();
        Properties properties = engine.getVoiceProperties();

        // Language dictionaries are read from the data directory and user dictionaries from the
        // user data directory.
        DicSet[] dicSets = buildDicSets(dataDir, properties);
        UserDictSet[] userDictSets = buildUserDictSets(userDataDir, properties,
                engine.getLocalUserDictionaryPath());

        // The defaults are pitch 0.0 and speed, volume and depth 1.0.
        float pitch = parseFloatProperty(properties, "pitch", "0.0");
        float speed = parseFloatProperty(properties, "speed", "1.0");
        float volume = parseFloatProperty(properties, "volume", "1.0");
        float depth = parseFloatProperty(properties, "depth", "1.0");

        return new VoiceDataSettings(dicSets, userDictSets, pitch, speed, volume, depth);
    }

    private static UserDictSet[] buildUserDictSets(final File userDataDir, final Properties properties,
            final String localUserDictPath) {
        /*
         * The list always consists of five UserDictSets.
         */
        final List<UserDictSet> userDictSetList = new ArrayList<>();
        /*
         * All available sets of dictionaries.
         */
        for (int i = 0; i < 5; i++) {
            final String key = "user_dic_set_" + i;
            final String fileNames = properties.getProperty(key, "").trim();
            /*
             * Splits file names by a comma.
             */
            final String[] fileArray = (fileNames.length() != 0) ? fileNames.split(",") : new String[0];
            /*
             * Takes up to six files per set.
             */
            final int length = Math.min(fileArray.length, 6);
            final File[] dictSetFiles = new File[length];
            for (int fi = 0; fi < dictSetFiles.length; fi++) {
                dictSetFiles[fi] = new File(userDataDir, fileArray[fi].trim());
            }
            userDictSetList.add(new UserDictSet(dictSetFiles));
        }
        /*
         * The local user dictionary will be positioned at the head of the first set.
         */
        if (localUserDictPath != null) {
            final File localdicFile = new File(localUserDictPath);
            if (localdicFile.exists()) {
                final UserDictSet userDictSet0 = userDictSetList.get(0);
                final File[] dictSetFiles = userDictSet0.getFiles();
                final File[] newFiles = new File[dictSetFiles.length + 1];
                newFiles[0] = localdicFile;
                System.arraycopy(dictSetFiles, 0, newFiles, 1, dictSetFiles.length);
                userDictSetList.set(0, new UserDictSet(newFiles));
            }
        }
        /* Creates the array with the same size of the list. */
        final UserDictSet[] newUserDictSetArray = new UserDictSet[userDictSetList.size()];
        /* Uses toArray(T[]) to avoid ClassCastException. */
        final UserDictSet[] userDictSets = userDictSetList.toArray(newUserDictSetArray);
        return userDictSets;
    }

    private static DicSet[] buildDicSets(final File dataDir, final Properties properties)
            throws TextToSpeechExLanguageDataMissingException {
        /*
         * All available sets of language dictionaries.
         */
        final List<DicSet> dicSetList = new ArrayList<>();
        // Reading stops at the first missing or empty key, so a gap in numbering hides every later
        // set.
        for (int i = 0; i < 5; i++) {
            final String key = "dic_set_" + i;
            final String fileNames = properties.getProperty(key, "");
            if (fileNames.length() == 0) {
                break;
            }
            /*
             * Splits two file names by a comma.
             */
            final String[] fileArray = fileNames.split(",");
            // A set needs exactly two names; any other count rejects the whole configuration
            // instead of skipping the set.
            if (fileArray.length == 0) {
                break;
            } else if (fileArray.length != 2) {
                sLogger.debug("retrieveDicSets() {}{} = \"{}\"", "dic_set_", i, fileNames);
                throw new TextToSpeechExLanguageDataMissingException("dic_set_[" + i + "] = " + fileNames);
            }

            final File file0 = new File(dataDir, fileArray[0].trim());
            final File file1 = new File(dataDir, fileArray[1].trim());
            dicSetList.add(new DicSet(file0, file1));
        }
        /* Creates the array with the same size of the list. */
        final DicSet[] newDicSetArray = new DicSet[dicSetList.size()];
        /* Uses toArray(T[]) to avoid ClassCastException. */
        final DicSet[] dicSets = dicSetList.toArray(newDicSetArray);
        return dicSets;
    }

    /**
     * A class to store voice data path info.
     * An object of this class is immutable which means
     * <b>Must not be modified once it is created.</b>
     */
    static final class DicSet {

        /**
         * First file of the set.
         */
        private final File firstFile;

        /**
         * Second file of the set.
         */
        private final File secondFile;

        /**
         * Constructor.
         *
         * @param file0 first file.
         * @param file1 second file.
         */
        DicSet(final File file0, final File file1) {
            firstFile = file0;
            secondFile = file1;
        }

        /**
         * Gets the first file.
         * @return File
         */
        File getFirstFile() {
            return firstFile;
        }

        /**
         * Gets the second file.
         * @return File
         */
        File getSecondFile() {
            return secondFile;
        }
    }

    /**
     * A class to store paths of user dictionary files.
     * An object of this class is immutable which means
     * <b>Must not be modified once it is created.</b>
     */
    public static final class UserDictSet {

        /** The paths of user dictionary files. **/
        private final File[] files;

        /**
         * Creates UserDictSets
         *
         * @param files paths of dictionary files
         */
        UserDictSet(final File[] files) {
            this.files = files;
        }

        /**
         * The internal array is returned directly, and buildUserDictSets only reads it to build a
         * new, larger array.
         */
        File[] getFiles() {
            return files;
        }
    }

    DicSet[] getDicSets() {
        return dicSets;
    }

    UserDictSet[] getUserDictSets() {
        return userDictSets;
    }

    float getDepth() {
        return depth;
    }

    float getPitch() {
        return pitch;
    }

    float getSpeed() {
        return speed;
    }

    float getVolume() {
        return mVolume;
    }
}
