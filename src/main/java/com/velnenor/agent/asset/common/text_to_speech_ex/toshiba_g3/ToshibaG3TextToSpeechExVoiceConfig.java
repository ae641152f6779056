/*
 * Reads a voice's dictionary paths, user-dictionary layout and default pitch and volume from the
 * engine's voice properties, and holds them as an immutable value. fromEngine builds each instance
 * by calling one loader per setting. Each path loader splits a comma-separated property, checks
 * the count and the entries, and throws TextToSpeechExLanguageDataMissingException on bad data.
 * Relative entries are resolved against the engine's data directory, except user dictionaries,
 * which use its user data directory. The array getters return copies, so callers cannot change the
 * held values.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex.toshiba_g3;

import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExLanguageDataMissingException;

import java.io.File;
import java.util.Properties;

public final class ToshibaG3TextToSpeechExVoiceConfig {

    private final String[] langDicPaths;
    private final String[] userlexDicPaths;
    private final int[]    numUserlexOfEachLang;
    private final String[] prosDicPaths;
    private final String[] voiceDicPaths;
    private final String   useLimitPath;
    private final int      defaultPitch;
    private final int      defaultVolume;

    private ToshibaG3TextToSpeechExVoiceConfig(String[] langDicPaths,
                                               String[] userlexDicPaths,
                                               int[]    numUserlexOfEachLang,
                                               String[] prosDicPaths,
                                               String[] voiceDicPaths,
                                               String   useLimitPath,
                                               int      defaultPitch,
                                               int      defaultVolume) {
        this.langDicPaths          = langDicPaths         ;
        this.userlexDicPaths       = userlexDicPaths      ;
        this.numUserlexOfEachLang  = numUserlexOfEachLang ;
        this.prosDicPaths          = prosDicPaths         ;
        this.voiceDicPaths         = voiceDicPaths        ;
        this.useLimitPath          = useLimitPath         ;
        this.defaultPitch          = defaultPitch         ;
        this.defaultVolume         = defaultVolume        ;
    }

    /**
     * A missing key falls back to "0" and a non-numeric value also gives 0, so this never throws.
     */
    static int loadDefaultPitch(Properties voiceProperties) {
        String value = voiceProperties.getProperty("default_pitch", Integer.toString(0, 10));
        int    ret   = 0;
        try {
            ret = Integer.parseInt(value);
        } catch (NumberFormatException ignored) {}
        return ret;
    }

    public static ToshibaG3TextToSpeechExVoiceConfig fromEngine(ToshibaG3TextToSpeechExEngine engine)
            throws TextToSpeechExLanguageDataMissingException {
        File              voiceDataRootDir    = engine.getDataDir();
        File              userDataRootDirName = engine.getUserDataDir();
        Properties        voiceProperties     = engine.getVoiceProperties();
        String[] langDicPaths         = loadLangDicPaths(voiceDataRootDir, voiceProperties);
        String[] userlexDicPaths      = loadUserlexDicPaths(userDataRootDirName, voiceProperties, engine.getLocalUserDictionaryPath());
        // The user dictionary paths must be loaded before these counts, because the count check
        // compares its total with that array, which may include the local user dictionary.
        int[] numUserlexOfEachLang = loadNumUserlexOfEachLang(voiceProperties, langDicPaths, userlexDicPaths, engine.getLocalUserDictionaryPath());
        String[] prosDicPaths         = loadProsDicPaths( voiceDataRootDir, voiceProperties);
        String[] voiceDicPaths        = loadVoiceDicPaths(voiceDataRootDir, voiceProperties);
        String   voicePath            = loadUseLimitPath( voiceDataRootDir, voiceProperties);
        int      defaultPitch         = loadDefaultPitch( voiceProperties);
        int      defaultVolume        = loadDefaultVolume(voiceProperties);

        return new ToshibaG3TextToSpeechExVoiceConfig(langDicPaths,
                                                      userlexDicPaths,
                                                      numUserlexOfEachLang,
                                                      prosDicPaths,
                                                      voiceDicPaths,
                                                      voicePath,
                                                      defaultPitch,
                                                      defaultVolume);
    }

    // "num_userlex_of_each_langs" loader
    private static int[] loadNumUserlexOfEachLang(Properties voiceProperties, String[] langDicPaths, String[] userlexDicPaths, String localUserDictionaryPath)
            throws TextToSpeechExLanguageDataMissingException {

        // Example: the property is "2,1", there are two language dictionaries, the user
        // dictionaries are "a,b,c", and a local dictionary exists. The paths then become four and
        // the first count becomes 3. Each count must be at most min(4,5)=4, and the sum 3+1
        // matches 4. Without the local file the counts stay 2,1 and must sum to 3.
        String   str   = voiceProperties.getProperty("num_userlex_of_each_langs", "");
        // Unlike the path lists, these entries are not trimmed, so a space after a comma makes
        // parseInt fail and the property is rejected.
        String[] split = str.split(",");
        // Count the local user dictionary, if present, for the first language
        if (localUserDictionaryPath != null && new File(localUserDictionaryPath).exists()) {
            // Adds the local dictionary to the first language, matching its position at index 0 in
            // loadUserlexDicPaths, which uses the same existence test.
            split[0] = Integer.toString(Integer.parseInt(split[0]) + 1);
        }
        // One count is required for each language dictionary.
        if (split.length != langDicPaths.length
            ) {
            throw new TextToSpeechExLanguageDataMissingException("num_userlex_of_each_langs length:" + split.length );
        }

        int[] arr = new int[split.length];
        int   sum = 0;

        for (int i = 0; i < split.length; i++) {
            try {
                arr[i] = Integer.parseInt(split[i]);
            } catch (NumberFormatException e) {
                throw new TextToSpeechExLanguageDataMissingException("num_userlex_of_each_langs[" +
                                                                     i +
                                                                     "]:" +
                                                                     split[i]
                                                                    );
            }
            // Each language may own between zero and five user dictionaries, and never more than
            // are listed.
            if ((arr[i] < 0) || (Math.min(userlexDicPaths.length, 5) < arr[i])) {
                  throw new TextToSpeechExLanguageDataMissingException("num_userlex_of_each_langs["+
                                                                       i +
                                                                       "]:" +
                                                                       arr[i]
                                                                      );
            }
            sum += arr[i];
        }

        // The counts must split the user dictionary list exactly, with nothing left over or
        // missing.
        if (sum != userlexDicPaths.length) {
            throw new TextToSpeechExLanguageDataMissingException("num_userlex_of_each_langs sum:" + sum);
        }

        return arr;
    }
    private static String[] loadLangDicPaths(File dataDir, Properties voiceProperties)
            throws TextToSpeechExLanguageDataMissingException {
        String   str   = voiceProperties.getProperty("lang_dic_paths", "");
        // A missing or empty property splits into one empty entry, so it fails at the empty-entry
        // check below rather than at the count check. split also drops trailing empty entries:
        // "a,b," gives two entries, while "a,,b" is rejected.
        String[] split = str.split(",");
        if ((split.length < 1) || (5 < split.length)) { //At least one language dictionary must be defined
            throw new TextToSpeechExLanguageDataMissingException("lang_dic_paths length:" + split.length);
        }
        for (int i = 0; i < split.length; i++) {
            split[i] = split[i].trim();
            if (split[i].length() <= 0) {
                throw new TextToSpeechExLanguageDataMissingException("lang_dic_paths[" +
                                                                     i +
                                                                     "] length:" +
                                                                     split[i].length()
                                                                    );
            }
            // Entries are trimmed before being resolved against dataDir, so "a, b" names the files
            // a and b.
            split[i] = new File(dataDir, split[i]).getAbsolutePath();
        }
        return split;
    }
    static String[] loadUserlexDicPaths(File userDataDir, Properties voiceProperties, String localUserDictionaryPath)
            throws TextToSpeechExLanguageDataMissingException {

        String   str   = voiceProperties.getProperty("userlex_dic_paths", "");
        String[] split = str.split(",");
        // Up to 30 user dictionaries may be listed. The property cannot be empty, because its
        // single empty entry fails the check below.
        if (30 < split.length) {
            throw new TextToSpeechExLanguageDataMissingException("userlex_dic_paths length:" + split.length);
        }
        for (int i = 0; i < split.length; i++) {
            split[i] = split[i].trim();
            if (split[i].length() <= 0) {
                throw new TextToSpeechExLanguageDataMissingException("userlex_dic_paths["+
                                                                     i +
                                                                     "] length:" +
                                                                     split[i].length()
                                                                    );
            }
            split[i] = new File(userDataDir, split[i]).getAbsolutePath();
        }
        // Put the local user dictionary, if present, in front of the others
        if (localUserDictionaryPath != null && new File(localUserDictionaryPath).exists()) {
            String[] new_split = new String[split.length + 1];
            System.arraycopy(split, 0, new_split, 1, split.length);
            new_split[0] = localUserDictionaryPath;
            return new_split;
        } else {
            return split;
        }
    }
    static int loadDefaultVolume(Properties voiceProperties) {
        // A missing or non-numeric value gives 50, so this never throws.
        String value = voiceProperties.getProperty("default_volume", Integer.toString(50, 10));
        int    ret   = 50;
        try {
            ret = Integer.parseInt(value);
        } catch (NumberFormatException ignored) {}
        return ret;
    }
    /**
     * Follows the same rules as loadLangDicPaths: one to five non-empty, trimmed entries, each
     * resolved against dataDir.
     */
    private static String[] loadProsDicPaths(File dataDir, Properties voiceProperties)
            throws TextToSpeechExLanguageDataMissingException {
        String   str   = voiceProperties.getProperty("pros_dic_paths", "");
        String[] split = str.split(",");
        if ((split.length < 1) || (5 < split.length)) {
            throw new TextToSpeechExLanguageDataMissingException("pros_dic_paths length:" + split.length);
        }
        for (int i = 0; i < split.length; i++) {
            split[i] = split[i].trim();
            if (split[i].length() <= 0) {
                throw new TextToSpeechExLanguageDataMissingException("pros_dic_paths[" +
                                                                     i +
                                                                     "] length:" +
                                                                     split[i].length()
                                                                    );
            }
            split[i] = new File(dataDir, split[i]).getAbsolutePath();
        }
        return split;
    }
    /**
     * Follows the same rules as loadLangDicPaths: one to five non-empty, trimmed entries, each
     * resolved against dataDir.
     */
    private static String[] loadVoiceDicPaths(File dataDir, Properties voiceProperties)
            throws TextToSpeechExLanguageDataMissingException {
        String   str   = voiceProperties.getProperty("voice_dic_paths", "");
        String[] split = str.split(",");
        if ((split.length < 1) || (5 < split.length)) {
            throw new TextToSpeechExLanguageDataMissingException("voice_dic_paths length:" + split.length);
        }
        for (int i = 0; i < split.length; i++) {
            split[i] = split[i].trim();
            if (split[i].length() <= 0) {
                throw new TextToSpeechExLanguageDataMissingException("voice_dic_paths[" +
                                                                     i +
                                                                     "] length:" +
                                                                     split[i].length()
                                                                    );
            }
            split[i] = new File(dataDir, split[i]).getAbsolutePath();
        }
        return split;
    }
    private static String loadUseLimitPath(File dataDir, Properties voiceProperties)
            throws TextToSpeechExLanguageDataMissingException {
        // Required: a missing or blank value throws, and surrounding spaces are trimmed before
        // resolving it against dataDir.
        String str = voiceProperties.getProperty("use_limit_path", "").trim();
        if (str.length() <= 0) {
            throw new TextToSpeechExLanguageDataMissingException("use_limit_path length:" + str.length());
        }
        return new File(dataDir, str).getAbsolutePath();
    }

    public String[] getVoiceDicPaths() {
        String[] ret = new String[voiceDicPaths.length];
        System.arraycopy(voiceDicPaths, 0, ret, 0, ret.length);
        return ret;
    }
    public String getUseLimitPath() {
        return useLimitPath;
    }

    int getDefaultPitch() {
        return defaultPitch;
    }
    int getDefaultVolume(){
        return defaultVolume;
    }
    public String[] getLangDicPaths(){
        String[] ret = new String[langDicPaths.length];
        System.arraycopy(langDicPaths, 0, ret, 0, ret.length);
        return ret;
    }

    public String[] getUserlexDicPaths() {
        String[] ret = new String[userlexDicPaths.length];
        System.arraycopy(userlexDicPaths, 0, ret, 0, ret.length);
        return ret;
    }
    public int[] getNumUserlexOfEachLang() {
        int[] ret = new int[numUserlexOfEachLang.length];
        System.arraycopy(numUserlexOfEachLang, 0, ret, 0, ret.length);
        return ret;
    }
    public String[] getProsDicPaths(){
        String[] ret = new String[prosDicPaths.length];
        System.arraycopy(prosDicPaths, 0, ret, 0, ret.length);
        return ret;
    }
}
