/*
 * Opens HTTP(S) connections for a URL, routing through an HTTP proxy taken from the JVM system
 * properties when one is set. For https URLs it applies the pinned TLS socket factory that the
 * certificate registry reports for the URL's host. A null context from the registry leaves the
 * connection on the platform's default TLS settings.
 */
package com.velnenor.agent.asset.common.pinning;

import android.content.Context;

import com.velnenor.agent.asset.common.registry.core.AssetSignatureHub;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpConnectionFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(HttpConnectionFactory.class);

    @SuppressWarnings("unused")
    private final Context mContext;

    public HttpConnectionFactory(final Context context) {
        LOGGER.trace("ctor() enter");

        this.mContext = context;

        LOGGER.trace("ctor() leave");
    }

    /**
     * A proxy is used only when http.proxyHost is non-empty and http.proxyPort is set. The same
     * pair also applies to https URLs, and a non-numeric port throws NumberFormatException.
     */
    private static Proxy getProxy() {
        LOGGER.trace("getProxy() enter");

        final String proxyHost = System.getProperty("http.proxyHost");
        final String proxyPortStr = System.getProperty("http.proxyPort");
        final Proxy proxy;
        if (null != proxyHost && !proxyHost.isEmpty() && null != proxyPortStr) {
            final int port = Integer.parseInt(proxyPortStr);
            final InetSocketAddress address = new InetSocketAddress(proxyHost, port);
            proxy = new Proxy(Proxy.Type.HTTP, address);
        } else {
            proxy = null;
        }

        LOGGER.trace("getProxy() leave {}", proxy);
        return proxy;
    }

    public HttpURLConnection createHttpURLConnection(final URL url) throws IOException {
        try {
            LOGGER.trace("createHttpURLConnection(url:\"{}\") enter", url);

            final Proxy proxy = getProxy();
            final URLConnection urlConnection;
            if (null != proxy) {
                urlConnection = url.openConnection(proxy);
            } else {
                urlConnection = url.openConnection();
            }
            // The cast throws ClassCastException for URLs whose connection is not an
            // HttpURLConnection, such as file URLs.
            final HttpURLConnection con = HttpURLConnection.class.cast(urlConnection);

            if (url.getProtocol().startsWith("https")) {
                // An unregistered host makes getSslContext throw IllegalStateException, which
                // passes through without the IOException logging below.
                final SSLContext sslContext = AssetSignatureHub.INSTANCE.getFileRegistry().getSslContext(url);

                if (null != sslContext) {
                    LOGGER.trace("createHttpURLConnection() Protocol is HTTPS, Apply Certificate Pinning by Java Code.");
                    // The socket factory has to be in place before the connection connects, which
                    // is why it is set here before the connection is returned.
                    HttpsURLConnection.class.cast(con).setSSLSocketFactory(sslContext.getSocketFactory());
                } else {
                    LOGGER.trace("createHttpURLConnection() Protocol is HTTPS, Manifest Pinning is required, because No Certificate Pinning by Java Code.");
                }
            } else {
                LOGGER.warn("createHttpURLConnection() Protocol is HTTP.");
            }

            return con;
        } catch (final IOException e) {
            LOGGER.debug("createHttpURLConnection() {}", e);
            throw e;
        } finally {
            LOGGER.trace("createHttpURLConnection() leave");
        }
    }

}
