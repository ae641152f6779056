package com.draratro.csx.sagent.client.service.lib.net.httpclient;

import com.draratro.csx.sagent.client.service.lib.net.SAgentHttpClientException;

import java.util.Map;

/**
 * HTTP通信を実行するクラス。
 * 
 */
public interface HttpSender {
    /**
     * クライアントから指定されたURLにリクエストを送信する。
     * 
     * @param serverUrl
     *            リクエスト送信先のURL。
     * @param payload
     *            リクエストパラメータ。
     * @param headerParams
     *            HTTPヘッダに設定されるパラーメータ。
     * @return サーバから受信したレスポンス文字列。
     */
    String send(String serverUrl, String payload, Map<String, String> headerParams)
            throws SAgentHttpClientException, InterruptedException;
}
