package com.velnenor.agent.asset.common.tts.toshiba.tvss;

/**
 * User lexicon handling for Japanese Shift-JIS.
 * Use with extreme caution, and use UserLexJaJp to interact with this class.
 *
 */
public final class TvssUserLexJaJpJni extends TvssJni {

    /**
     * This value indicates that the parameter is invalid.
     */
    public static final int TVSSUDIC_INVVAL = -1;

    /**
     * This value indicates that the input parameter contains an error.
     */
    public static final int TVSSUDIC_INVINPUT = -2;

    /**
     * Parameter is wrong in size.
     */
    public static final int TVSSUDIC_INVSIZE = -3;

    /**
     * There is the same headword in the dictionary.
     */
    public static final int TVSSUDIC_SAMEMIDASHI = -4;

    /**
     * There is the same phonological sign in the dictionary.
     */
    public static final int TVSSUDIC_IDENTMIDASHI = -5;

    /**
     * There is not enough memory.
     */
    public static final int TVSSUDIC_MEMORYSHORT = -6;

    /**
     * Method operation has failed.
     */
    public static final int TVSSUDIC_FAILED = -7;

    /**
     * Too many entries in the user dictionary.
     */
    public static final int TVSSUDIC_ENTRYSUM = -8;

    /**
     * No corresponding (specified) entries in the dictionary.
     */
    public static final int TVSSUDIC_NOENTRY = -9;

    /**
     * One or more illegal or not supported keys exist in parameter settings.
     */
    public static final int TVSSUDIC_INVKEY = -10;

    /**
     * Out of memory.
     */
    public static final int TVSSUDIC_OUT_OF_MEMORY = -1001;

    /**
     * The specified file is not found.
     */
    public static final int TVSSUDIC_FILE_NOT_FOUND = -1002;

    /**
     * Failed to create a file.
     */
    public static final int TVSSUDIC_FILE_CREATE_FAILED = -1003;

    /**
     * The specified file is too large to load.
     */
    public static final int TVSSUDIC_FILE_TOO_LARGE = -1004;

    /**
     * Failed to read the file.
     */
    public static final int TVSSUDIC_FILE_READ_FAILED = -1005;

    /**
     * Failed to write the file.
     */
    public static final int TVSSUDIC_FILE_WRITE_FAILED = -1006;

    /**
     * Failed to get the size of the generated save data.
     */
    public static final int TVSSUDIC_GET_SIZE_OF_OBJ_FAILED = -1007;

    /**
     * Failed to generate save data from the internal dictionary.
     */
    public static final int TVSSUDIC_GENERATE_OBJ_FAILED = -1008;

    /**
     * The character encoding is not supported.
     */
    public static final int TVSSUDIC_UNSUPPORTED_ENCODING = -1009;

    /**
     * Operation was successful.
     */
    public static final int TVSSUDIC_SUCCESS = 0;
    
    /**
     * Add a word into the dictionary.
     *
     * @param word The word to be added/registered.
     * @param reading The pronunciation of the word. May be null.
     * @param moveindex
     * @param wordIndex
     * @return Error code.
     */
    public native int AddWord(byte[] word, byte[] reading, int[] moveindex, int[] wordIndex);

    /**
     * Clear up the handle.
     */
    public native void Dispose();

    /**
     * Look up a word in the dictionary.
     *
     * @return Error code.
     */
    public native int FindWord(byte[] index, byte[] keyword, byte[] x_, int keysize, int[] strindex, int[] y_, int[] exist);

    /**
     * Read the user data from the file given as strpath.
     *
     * @param arraysize Size of the data.
     * @param strpath path of the file for loading.
     * @return Error code.
     */
    public native int Load(int arraysize, String strpath);

    /**
     * Deletes a word from the dictionary.
     *
     * @param word The word to be erased.
     * @param wordIndex
     * @param readingIndex
     * @return Error code.
     */
    public native int RemoveWord(byte[] word, int[] wordIndex, int[] readingIndex);

    /**
     * Save the dictionary data as a file with the given name.
     *
     * @param strpath The path for save.
     * @return Error code.
     */
    public native int Save(String strpath);
}
