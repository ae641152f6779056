/*
 * Creates one ClientManagerImpl per call, records it in a static map keyed by session id, and then
 * attaches the listener, which starts the service bind. The caller gets the manager back at once,
 * but the service binder exists only once the listener's onAttached has come.
 */
package com.draratro.csx.sagent.client.manager;

import android.content.Context;

import com.draratro.csx.sagent.util.component_config.ComponentConfigId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ClientManagerFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClientManagerFactory.class
        .getSimpleName());

    /**
     * Because this is a ConcurrentHashMap, a null session id throws NullPointerException, and a
     * repeated id replaces the earlier entry.
     */
    private static final Map<String, ClientManager> clientManagers = new ConcurrentHashMap<String, ClientManager>();

    /**
     * ClientManagerインスタンス生成
     * 
     * @param aContext コンテキスト
     * @param aSessionId セッションID ClientManagerの初期化リクエストを送受する際に使用
     * @param aId ClientManagerに渡すコンポーネント設定ID
     * @param aListener ClientManagerからの初期化結果を含む各種レスポンスを受け取るリスナ
     * @return ClientManagerインスタンス
     */
    public static ClientManager createClientManager(Context aContext, String aSessionId,
        ComponentConfigId aId, ClientManagerListener aListener) {

        LOGGER.debug("createClientManager(" + aSessionId + ")");

        final ClientManager clientManager = new ClientManagerImpl(aContext);
        // The put happens before attach, so the entry stays in the map even when attach throws
        // SAgentException after its bind retries fail.
        clientManagers.put(aSessionId, clientManager);
        clientManager.attach(aSessionId, aId, aListener);

        return clientManager;
    }
}
