package com.velnenor.hostapp.xea20.data;

/**
 * Data check result.
 */
public enum DataCheckResult {
    /**
     * The status when the data is not installed and the installed Text to Speech engine information
     * is not acquirable.
     */
    NOT_INSTALLED_NO_DOWNLOAD,

    /**
     * The status when the data is not installed and must be downloaded.
     */
    NOT_INSTALLED_MUST_DOWNLOAD,

    /**
     * The status when the data is not installed and must be downloaded and updated.
     */
    NOT_INSTALLED_MUST_UPDATE,

    /**
     * The status when the data is installed and must be downloaded.
     */
    INSTALLED_MUST_DOWNLOAD,

    /**
     * The status when the data is installed and must be updated.
     */
    INSTALLED_MUST_UPDATE,

    /**
     * The status when the data is installed and can be downloaded.
     */
    INSTALLED_CAN_DOWNLOAD,

    /**
     * The status when the data is installed and can be updated.
     */
    INSTALLED_CAN_UPDATE,

    /**
     * The status when the data is installed and the installed Text to Speech engine information is
     * not acquirable.
     */
    INSTALLED_NO_DOWNLOAD,

    /*
     * The status when the language setting is not supported.
     */
    UNSUPPORTED_LANGUAGE,

    /**
     * Network access.
     */
    NETWORK_ACCESS,

    /*
     * During setup.
     */
    BUSY,

    /**
     * Unknown
     */
    UNKNOWN

}
