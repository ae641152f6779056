package com.draratro.csx.sagent.util.asset;

/**
 * 本クラスが表すクラス型の変数に保持させるAsset関連エラー。
 *
 */
public enum DownloadError {

    /**
     * 
     * Already other update processing is running
     */
    BUSY,

    /**
     * Download error (network disconnected)
     */
    NETWORK_DISCONNECTED,

    /**
     * Download error (network access time out)
     */
    NETWORK_ACCESS_TIMEOUT,

    /**
     * Download error(Downloaded config archive file not specified)
     */
    DOWNLOADED_CONFIG_ARCHIVE_NOT_SPECIFIED,

    /**
     * Install error (Old downloaded config file not deleted)
     */
    OLD_DOWNLOADED_CONFIG_FILE_NOT_DELETED,

    /**
     * Install error (file space full).
     * 
     */
    FILE_SPACE_FULL,

    /**
     * Install error (config not downloaded).
     * 
     */
    CONFIG_NOT_DOWNLOADED,

    /**
     * Install error (archive not downloaded).
     * 
     */
    ARCHIVE_NOT_DOWNLOADED,

    /**
     * Install error(Downloaded archive contents not extracted)
     */
    DOWNLOADED_ARCHIVE_CONTENTS_NOT_EXTRACTED,

    /**
     * Install error(New downloaded config file not saved)
     */
    NEW_DOWNLOADED_CONFIG_FILE_NOT_SAVED,

    /**
     * Install error (old installed config file not deleted)
     * 
     */
    OLD_INSTALLED_CONFIG_FILE_NOT_DELETED,

    /**
     * Install error(Downloaded config file not loaded)
     * 
     */
    DOWNLOADED_CONFIG_FILE_NOT_LOADED,

    /**
     * Install error(Downloaded content files not copied to installed)
     */
    INSTALL_CONTENT_FILES_NOT_COPIED,

    /**
     * Install error(New installed config file not saved)
     */
    NEW_INSTALLED_CONFIG_FILE_NOT_SAVED,

    /**
     * Uninstall error(Downloaded content files not deleted)
     */
    DOWNLOADED_CONTENT_FILES_NOT_DELETED,

    /**
     * Uninstall error(Installed content files not deleted)
     */
    INSTALLED_CONTENT_FILES_NOT_DELETED,

    /**
     * Other error
     */
    OTHER

}
