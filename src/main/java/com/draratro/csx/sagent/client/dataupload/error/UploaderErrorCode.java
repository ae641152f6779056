package com.draratro.csx.sagent.client.dataupload.error;

/** DataUploaderのエラーコード定義 */
public enum UploaderErrorCode {
    /** 不明なエラー */
    UNKNOWN,

    /** ネットワークが接続していない */
    NETWORK_ACCESS_DISABLE,

    /** ServerConfigが正しくない */
    SERVER_CONFIG_INVALID,

    /** サーバーへの接続がタイムアウトした */
    UPLOADER_SERVER_TIMEOUT,

    /** リクエストが正しくない */
    UPLOADER_CLIENT_ERROR,

    /** サーバーエラー */
    UPLOADER_SERVER_ERROR,
}
