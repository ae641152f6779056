/*
 * Starts a background thread that fetches a location-search URL once. The URL is built from the
 * protocol, host name and ACCUWEATHER_API_KEY in SAgentProperties, with 10-second connect and
 * 5-second read timeouts. The response and any SAgentHttpClientException or IOException are
 * discarded. A volatile flag makes later calls return immediately until the thread finishes the
 * fetch.
 */
package com.draratro.csx.sagent.client.service.lib.net;

import com.draratro.csx.sagent.util.SAgentProperties;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;

import java.io.IOException;

/**
 * AccuWeatherのLocations APIを別スレッドで一度呼び出す。
 */
public final class WarmUpService {
    private static volatile boolean warmUpStarted;

    public static void warmUp(final ConnectivityChecker connectivityChecker, final SAgentProperties properties) {
        if (warmUpStarted) {
            return;
        }
        warmUpStarted = true;
        new Thread() {
            @Override
            public void run() {
                final HttpFetcher fetcher = new HttpFetcher(connectivityChecker, 10 * 1000, 5 * 1000);
                try {
                    fetcher.fetchText(String.format("%s://%s/locations/v1/search?q=tokyo&apikey=%s&language=en&alias=always",
                            properties.getProtocol(),
                            properties.getHostName(),
                            properties.get("ACCUWEATHER_API_KEY")));
                } catch (SAgentHttpClientException | IOException ignore) {
                    // ignore
                }
                // Cleared after the fetch so that a later warmUp call can start a new round.
                warmUpStarted = false; // 一旦完了したらフラグを戻しておく
            }
        }.start();
    }
}
