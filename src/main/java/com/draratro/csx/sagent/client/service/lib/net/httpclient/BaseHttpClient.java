/*
 * Sends a string payload as an HTTP POST and returns the response body as a string, using UTF-8 in
 * both directions. send checks the URL, opens a connection, sets the method, timeouts and headers,
 * lets the subclass hook configureConnection adjust it, and passes it to postRequest, which writes
 * the body and reads the reply. Failures become SAgentHttpClientException typed as timeout,
 * certificate, status or connection error. Thread interruption is checked between blocking steps
 * and raised as InterruptedException.
 */
package com.draratro.csx.sagent.client.service.lib.net.httpclient;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.io.CharStreams;
import com.draratro.csx.sagent.client.service.lib.net.SAgentHttpClientException;
import com.draratro.csx.sagent.client.service.lib.net.SAgentHttpClientException.ExceptionType;
import com.draratro.csx.sagent.common.util.StringCheckPolicy;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.SSLHandshakeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BaseのHTTPクライアントクラス。
 * 
 */
public abstract class BaseHttpClient implements HttpSender {
    /**
     * Both values go straight to setConnectTimeout and setReadTimeout on every connection, so they
     * are milliseconds and zero means wait without limit.
     */
    protected BaseHttpClient(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    private final Logger mLogger = LoggerFactory
            .getLogger(BaseHttpClient.class);

    private final int connectTimeout;

    private final int readTimeout;

    /**
     * Thread.interrupted clears the flag, so the interruption is carried on by the thrown
     * exception rather than by the thread's status.
     */
    private void checkInterrupted() throws InterruptedException {
        if (Thread.interrupted()) {
            mLogger.trace("checkAndThrowInterrupted() : interrupted");
            throw new InterruptedException();
        }
    }

    /**
     * HTTP header情報を設定する。
     * 
     * @param con
     *            HTTP接続クラス。
     * @param headerParams
     *            ヘッダー情報。
     */
    private static void setRequestHeaders(HttpURLConnection con,
            Map<String, String> headerParams) {
        // Each entry becomes one request property and replaces any earlier value for the same key;
        // a null map fails here with NullPointerException.
        for (Entry<String, String> entry : headerParams
                .entrySet()) {
            con.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    /**
     * getOutputStream connects, the payload's UTF-8 bytes are written, and only status 200 leads
     * to reading the body; any other code, such as 204 or 404, is thrown as HTTP_STATUS_ERROR
     * carrying that code.
     */
    private String postRequest(HttpURLConnection con, String payload)
            throws SAgentHttpClientException, InterruptedException {
        OutputStream os = null;
        Reader reader = null;
        InputStream is = null;
        try {
            checkInterrupted();
            os = con.getOutputStream();
            checkInterrupted();
            os.write(payload.getBytes(Charsets.UTF_8));
            os.flush();
            checkInterrupted();

            int responseCode = con.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                mLogger.trace("connecting() : Http responseCode error. ResponseCode={}",
                        con.getResponseCode());
                throw new SAgentHttpClientException(
                        ExceptionType.HTTP_STATUS_ERROR,
                        con.getResponseCode());
            }

            is = con.getInputStream();
            reader = new InputStreamReader(is, Charsets.UTF_8);
            checkInterrupted();
            // Reads until end of stream, so the whole body is held in memory before it is
            // returned.
            String response = CharStreams.toString(reader);
            return response;
        } catch (SocketTimeoutException e) {
            mLogger.trace("connecting() : catch SocketTimeoutException.", e);
            throw new SAgentHttpClientException(
                    ExceptionType.TIMEOUT, e);
        } catch (SSLHandshakeException e) {
            mLogger.trace("send() : SSLHandshakeException", e);
            throw new SAgentHttpClientException(
                    ExceptionType.CERTIFICATE_ERROR, e);
        } catch (IOException e) {
            mLogger.trace("connecting() : catch IOException.", e);
            throw new SAgentHttpClientException(
                    ExceptionType.CONNECTION_ERROR, e);
        } finally {
            // Each stream is closed on its own; a stream never opened, such as the input stream
            // after a non-200 status, is still null and is skipped.
            closeQuietly(os);
            closeQuietly(reader);
            closeQuietly(is);
        }
    }

    private static boolean isHttpUrl(URL url) {
        return "http".equals(url.getProtocol())
                || "https".equals(url.getProtocol());
    }

    /**
     * Swallowing the close failure keeps it from replacing the returned response or the exception
     * already being thrown.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public String send(
            String serverUrl,
            String request,
            Map<String, String> headerParams)
            throws SAgentHttpClientException, InterruptedException {
        mLogger.trace(
                "send() : serverUrl={}, request={}, headerParams={}",
                serverUrl.replaceAll("ak=.*", ""), request, headerParams);
        // A URL not starting with "http" throws IllegalArgumentException, not
        // SAgentHttpClientException; the exact protocol is checked again after parsing.
        Preconditions.checkArgument(serverUrl.startsWith("http"));

        // A URL rejected by StringCheckPolicy fails as CONNECTION_ERROR without a cause, before
        // any connection is opened.
        if (!StringCheckPolicy.getInstance().matches(
                serverUrl)) {
            throw new SAgentHttpClientException(
                    ExceptionType.CONNECTION_ERROR);
        }

        try {
            URL tempUrl = new URL(serverUrl);
            if (!isHttpUrl(tempUrl)) {
                throw new IllegalArgumentException("serverUrl is unsupported protocol.");
            }
            HttpURLConnection con = openConnection(tempUrl);

            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setConnectTimeout(connectTimeout);
            con.setReadTimeout(readTimeout);
            // http header
            setRequestHeaders(con, headerParams);

            // The subclass hook runs after the base settings and headers and before any I/O, so it
            // can still change the connection.
            configureConnection(con);

            String response = postRequest(con, request);
            mLogger.trace("send() : response={}", response);
            // An interrupt arriving during the last read is reported instead of returning the
            // response.
            checkInterrupted();
            return response;
        } catch (MalformedURLException e) {
            mLogger.trace("send() : MalformedURLException", e);
            throw new SAgentHttpClientException(
                    ExceptionType.CONNECTION_ERROR, e);
        } catch (IOException e) {
            // URL.openConnection()やsetRequestMethod内で発生する
            mLogger.trace("send() : IOException", e);
            throw new SAgentHttpClientException(
                    ExceptionType.CONNECTION_ERROR, e);
        }
    }

    protected HttpURLConnection openConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * サブクラスでカスタマイズした接続設定を行う。
     * 
     * @param conn
     *            設定項目を記述する{@link HttpURLConnection}
     */
    protected abstract void configureConnection(HttpURLConnection conn);
}
