/*
 * Fetches the body of a URL as text over HttpURLConnection, but only after two checks pass: the
 * ConnectivityChecker must report a connection and StringCheckPolicy must accept the URL.
 * openConnection goes through an HTTP proxy when the JVM's http.proxyHost and http.proxyPort
 * properties are set. For https URLs, the socket factory comes from SslContextHolder before the
 * stream is opened. Response lines are joined with their line terminators removed. openConnection
 * and getSystemProxy are protected, so a subclass can replace how connections are set up.
 */
package com.draratro.csx.sagent.client.service.lib.net;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.io.Closeables;
import com.draratro.csx.sagent.common.util.StringCheckPolicy;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;
import com.draratro.csx.sagent.util.network.SslContextHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpFetcher {

    private final ConnectivityChecker mNetworkHelper;

    /**
     * Timeouts in milliseconds, passed to setConnectTimeout and setReadTimeout; the one-argument
     * constructor uses 30000 for both.
     */
    private final int connectTimeout;
    private final int readTimeout;

    public HttpFetcher(ConnectivityChecker connectivityChecker) {
        this(connectivityChecker, 30000, 30000);
    }

    public HttpFetcher(ConnectivityChecker connectivityChecker, int connectTimeout, int readTimeout) {
        mNetworkHelper = Preconditions.checkNotNull(connectivityChecker);
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * Returns null, meaning a direct connection, unless the host is non-empty and the port is
     * non-null; a port that is not a decimal integer makes parseInt throw NumberFormatException.
     */
    private static Proxy createProxy(String proxyHost, String proxyPort) {
        Proxy HttpProxy = null;
        if (proxyHost != null && !proxyHost.isEmpty() && proxyPort != null) {
            int port = Integer.parseInt(proxyPort);
            InetSocketAddress addr = new InetSocketAddress(proxyHost, port);
            HttpProxy = new Proxy(Proxy.Type.HTTP, addr);
        }

        return HttpProxy;
    }

    private void enableSslIfHttps(HttpURLConnection conn, String url) {
        // The prefix test is case-sensitive, so only URLs starting with lowercase "https" get the
        // custom socket factory.
        if (url.startsWith("https")) {
            applySslSocketFactory(conn);
        }
    }

    private void applySslSocketFactory(HttpURLConnection conn) {
        // Throws IllegalArgumentException if the connection is not an HttpsURLConnection, even
        // when the URL text starts with "https".
        Preconditions.checkArgument(conn instanceof HttpsURLConnection, "Must use https.");

        SSLContext sslContext = SslContextHolder.getInstance().getSslContext();
        ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
    }

    protected Proxy getSystemProxy() {
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");

        return createProxy(proxyHost, proxyPort);
    }

    protected HttpURLConnection openConnection(URL url) throws IOException {
        Proxy JVMProxyHttpProxy = getSystemProxy();
        return (HttpURLConnection)(JVMProxyHttpProxy != null ? url.openConnection(JVMProxyHttpProxy) : url.openConnection());
    }

    public String fetchText(String url) throws SAgentHttpClientException, IOException {
        Preconditions.checkNotNull(url);
        if(!mNetworkHelper.isConnected()) {
            throw new SAgentHttpClientException(SAgentHttpClientException.ExceptionType.NETWORK_INACTIVE);
        }

        StringCheckPolicy stringCheckPolicy = StringCheckPolicy.getInstance();
        if (!stringCheckPolicy.matches(url)) {
            throw new IOException("server permission not granted.");
        }

        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        boolean threw = true;

        try {
            HttpURLConnection conn = openConnection(new URL(url));
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);

            // Must run before getInputStream, because that call is what actually makes the
            // connection.
            enableSslIfHttps(conn, url);

            is = conn.getInputStream();
            isr = new InputStreamReader(is, Charsets.UTF_8);
            br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
                sb.append(line);
            }
            // Reached only when reading succeeded; while threw is still true, Closeables.close
            // swallows close errors so that the original exception is the one that propagates.
            threw = false;
        } finally {
            // 読み込みに失敗した場合はクローズ時の例外を無視する
            Closeables.close(br, threw);
            Closeables.close(isr, threw);
            Closeables.close(is, threw);
        }

        return sb.toString();
    }
}
