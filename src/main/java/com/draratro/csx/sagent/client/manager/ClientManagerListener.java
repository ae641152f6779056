/*
 * Callbacks that a ClientManager user implements. onAttached comes first, once the service
 * connection is registered; initialize may then be called, and onInitializeCompleted follows. The
 * other methods deliver service pushes or the replies to requestClientUpdateInfo and
 * requestServiceNotice, and onError reports failures from both paths. In ClientManagerImpl,
 * onAttached and attach-time errors are called from the ServiceConnection callback, while every
 * other callback goes through its callback dispatcher.
 */
package com.draratro.csx.sagent.client.manager;

import com.draratro.csx.sagent.util.common.ClientAppConfig;
import com.draratro.csx.sagent.util.common.CurrentTime;
import com.draratro.csx.sagent.util.common.LanguageSupport;
import com.draratro.csx.sagent.util.common.SAgentClientUpdate;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceNotice;
import com.draratro.csx.sagent.util.common.ServiceStatus;

public interface ClientManagerListener {

	/**
	 * ClientManagerインスタンスの生成完了
	 */
	void onAttached(ClientManager clientManager);
	/***************************************
	 * onAttached()が呼ばれてから、
	 * 初期化関連のAPIが実行可能
	 ****************************************/
	void onInitializeCompleted();

    /**
     * サポート言語通知
     * 
     * @param aLanguageSupport サービスがサポートする言語
     */
    void onLanguageSupport(LanguageSupport aLanguageSupport);
    /**
     * サービスステータス通知
     * 
     * @param aServiceStatus サービスのステータス
     */
    void onServiceStatus(ServiceStatus aServiceStatus);

	/**
	 * 時刻情報の通知
	 */
	void onCurrentTime(CurrentTime currentTime);

    /**
	 * フレームワークレベル処理のエラー通知
	 */
	void onError(SAgentErrorCode aCode);

    /**
     * クライアント情報通知
     * 
     * @param aUpdateInfo クライアント更新に必要な情報
     */
    void onClientUpdateInfo(SAgentClientUpdate aUpdateInfo);
    /**
     * クライアントアプリ用情報通知 
     * 
     * @param aClientAppConfig クライアントアプリの設定
     */
    void onClientAppConfig(ClientAppConfig aClientAppConfig);
    /**
     * サービス通知
     * 
     * @param aServiceNotice サービスからの通知
     */
    void onServiceNotice(ServiceNotice aServiceNotice);
}
