/*
 * Client-side API to the agent service. attach registers a session and a listener, and initialize
 * sends the client settings. The two request methods only start work, and their results arrive
 * later through ClientManagerListener. logging forwards framework logs to the service.
 */
package com.draratro.csx.sagent.client.manager;

import com.draratro.csx.sagent.logging.log.SAgentClientLoggingLog;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;

public interface ClientManager {

	/**
	 * リスナ登録．
	 */
	void attach(String aSessionId, ComponentConfigId aId, ClientManagerListener aListener);

	/**
	 * 初期化を行う
	 * @param aSettings クライアントの各種設定 onInitializeCompletedが呼ばれてから、各種APIが呼べる
	 */
	void initialize(ClientSettings aSettings);

	/**
	 * ClientApp更新情報取得要求．
	 * 結果はClientManagerListenerのonClientUpdateInfoを使って受け取る．
	 */
	void requestClientUpdateInfo();

	/**
	 * サービス通知取得要求．
	 * 結果はClientManagerListenerのonServiceNoticeを使って受け取る．
	 */
	void requestServiceNotice();

	/**
	 * フレームワーク処理のログ転送．
	 */
	void logging(SAgentClientLoggingLog aLog);
}
