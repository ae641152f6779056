package com.velnenor.agent.asset.common.tts.toshiba.tvss;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class to all the tvss JNI classes.
 * Contains the constants used to translate returned error codes.
 *
 */
abstract class TvssJni {

    /**
     * Passed to System.loadLibrary, which maps it to the platform file name, so on Android this
     * resolves to libTvss.so.
     */
    private static final String LIB_NAME = "Tvss";

    /**
     * The logger type is named by letters only, so its behaviour is not described here.
     */
    private static final Logger sLogger = LoggerFactory.getLogger(TvssJni.class);

    static {
        // Runs once when the first subclass is initialised, before any native method can be
        // called; a missing library fails class loading here with UnsatisfiedLinkError.
        System.loadLibrary(LIB_NAME);
        // GetAbi is itself native, so it can only be called after the library above has loaded.
        sLogger.debug("static ctor() native library loaded " + GetAbi() + "/libTvss.so");
    }

    
    /**
     * Operation was successful.
     */
    public static final int TVSS_SUCCESS = 0;

    /**
     * Speech wave generation is done.
     * This code is returned by GenerateSpeechWave.
     */
    public static final int TVSS_DONE = 0;

    /**
     * Operation was successful, and further calls to GenerateSpeechWave are needed.
     * This code is returned by GenerateSpeechWave.
     */
    public static final int TVSS_CONTINUE = 1;

    /**
     * Operation failed.
     */
    public static final int TVSS_FAILED = -1;

    /**
     * The string length is not valid.
     */
    public static final int TVSS_LENGTH = -2;

    /**
     * The string is not valid phonetic text.
     */
    public static final int TVSS_INVALIDPTXT = -3;

    /**
     * An overflow occurred.
     */
    public static final int TVSS_OVERFLOW = -4;

    /**
     * The string is illegal.
     */
    public static final int TVSS_INVSTR = -5;

    /**
     * The value is out of range or otherwise illegal.
     */
    public static final int TVSS_INVVAL = -6;

    /**
     * Cannot call this method when prepare is not yet successfully called.
     */
    public static final int TVSS_INVCALL = -7;

    /**
     * Cannot read/write user's personal dictionary.
     */
    public static final int TVSS_HDDERR = -8;

    /**
     * Found a conflict between word sets.
     */
    public static final int TVSS_DICCONFLICT = -9;

    /**
     * No dictionary data.
     */
    public static final int TVSS_NOINFOOBJ = -10;

    /**
     * Found an illegal tag.
     */
    public static final int TVSS_INVTAG = -11;

    /**
     * One or more illegal/not supported keys used in parameter settings.
     */
    public static final int TVSS_INVKEY = -101;

    /**
     * Out of memory.
     */
    public static final int TVSS_OUT_OF_MEMORY = -1001;

    /**
     * The specified file is not found.
     */
    public static final int TVSS_FILE_NOT_FOUND = -1002;

    /**
     * Failed to create a file.
     */
    public static final int TVSS_FILE_CREATE_FAILED = -1003;

    /**
     * The specified file is too large to load.
     */
    public static final int TVSS_FILE_TOO_LARGE = -1004;

    /**
     * Failed to read a file.
     */
    public static final int TVSS_FILE_READ_FAILED = -1005;

    /**
     * Failed to write the file.
     */
    public static final int TVSS_FILE_WRITE_FAILED = -1006;

    /**
     * Failed to get the size of the generated save data.
     */
    public static final int TVSS_GET_SIZE_OF_OBJ_FAILED = -1007;

    /**
     * Failed to generate save data from the internal dictionary.
     */
    public static final int TVSS_GENERATE_OBJ_FAILED = -1008;

    /**
     * The character encoding is not supported.
     */
    public static final int TVSS_UNSUPPORTED_ENCODING = -1009;
    
    /**
     * Native object pointer used by the native methods.
     */
    private long mNativeObjectPointer;

    /**
     * Return the target ABI name.
     */
    private static native String GetAbi();
}
