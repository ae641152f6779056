package com.velnenor.hostapp.xea20.data;

/**
 * Data error type
 */
public enum DataErrorType {
    /**
     * This language is unsupported error.
     */
    UNSUPPORTED_LANGUAGE,

    /**
     * When data is missing, TTS initialization failed.
     */
    DATA_MISSING,

    /**
     * When Google TTS is not available, update Google TTS is recommended.
     */
    GOOGLE_TTS_NOT_AVAILABLE,

    /**
     * When the storage is full, TTS initialization failed.
     */
    STORAGE_FULL,

    /**
     * Network access error.
     */
    NETWORK_ACCESS,

    /*
     * During setup.
     */
    BUSY,

    /**
     * Unknown error.
     */
    UNKNOWN

}
