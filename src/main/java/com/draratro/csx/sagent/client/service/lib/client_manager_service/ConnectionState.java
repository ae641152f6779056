package com.draratro.csx.sagent.client.service.lib.client_manager_service;

/* package */enum ConnectionState {
    /**
     * S-Agent管理サービスにアタッチされていない状態
     */
    DETACHED,

    /**
     * アタッチ解除処理中
     */
    DETACHING,

    /**
     * アタッチ処理中
     */
    ATTACHING,

    /**
     * S-Agent管理サービスにアタッチされている状態
     */
    ATTACHED,

    /**
     * セッション終了処理中
     */
    TERMINATING,

    /**
     * セッション初期化処理中
     */
    INITIALIZING,

    /**
     * セッションが初期化されている状態
     */
    INITIALIZED,
}
