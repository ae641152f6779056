/*
 * Runs BaseHttpClient's POST flow but requires an https connection and gives it the socket factory
 * of the shared SSLContext held by SslContextHolder, so the TLS handshake follows that context's
 * settings.
 */
package com.draratro.csx.sagent.client.service.lib.net.httpclient;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.network.SslContextHolder;

import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SSLHTTPクライアントクラス。
 * 
 */
public class SslHttpClient extends BaseHttpClient {
    private final Logger mLogger = LoggerFactory
            .getLogger(SslHttpClient.class);

    public SslHttpClient(int connectTimeout, int readTimeout) {
        super(connectTimeout, readTimeout);
        mLogger.trace("constructor");
    }

    @Override
    protected void configureConnection(HttpURLConnection conn) {
        mLogger.trace("setUpHttpUrlConnection() : in");
        // A plain http URL fails here with IllegalArgumentException, which send does not catch, so
        // it reaches the caller before any I/O.
        Preconditions.checkArgument(conn instanceof HttpsURLConnection,
                "Must use https.");
        HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
        SSLSocketFactory sslSocketFactory = SslContextHolder.getInstance()
                .getSslContext().getSocketFactory();
        httpsConn.setSSLSocketFactory(sslSocketFactory);
        mLogger.trace("setUpHttpUrlConnection() : out");
    }
}
