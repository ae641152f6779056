/*
 * Runs BaseHttpClient's POST flow with no extra connection setup: configureConnection only writes
 * a trace log, so requests use just the base settings and headers.
 */
package com.draratro.csx.sagent.client.service.lib.net.httpclient;

import java.net.HttpURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 平文HTTPクライアントクラス。
 * 
 */
public class PlainHttpClient extends BaseHttpClient {
    private final Logger mLogger = LoggerFactory
            .getLogger(PlainHttpClient.class);

    public PlainHttpClient(int connectTimeout, int readTimeout) {
        super(connectTimeout, readTimeout);
        mLogger.trace("constructor");
    }

    @Override
    protected void configureConnection(HttpURLConnection conn) {
        mLogger.trace("setUpHttpUrlConnection");
    }
}
