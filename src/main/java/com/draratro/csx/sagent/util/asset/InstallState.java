package com.draratro.csx.sagent.util.asset;

/**
 * インストール状態を表す列挙型。
 * 
 */
public enum InstallState {
    /**
     * Archive not downloaded & not installed.
     */
    NOT_INSTALLED_NO_DOWNLOAD,

    /**
     * Need to download archive. not installed.
     */
    NOT_INSTALLED_MUST_DOWNLOAD,

    /**
     * Need to update archive. not installed.
     */
    NOT_INSTALLED_MUST_UPDATE,

    /**
     * Archive not downloaded & installed.
     */
    INSTALLED_NO_DOWNLOAD,

    /**
     * Can download. installed. 
     */
    INSTALLED_CAN_DOWNLOAD,

    /**
     * Can update. installed.
     */
    INSTALLED_CAN_UPDATE,

    /**
     * Need to download. installed.
     */
    INSTALLED_MUST_DOWNLOAD,

    /**
     * Need to update. installed.
     */
    INSTALLED_MUST_UPDATE,
}
