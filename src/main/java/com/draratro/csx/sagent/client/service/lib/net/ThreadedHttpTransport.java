/*
 * Runs each send on a cached thread pool shared by every instance, choosing an SSL or plain
 * HttpSender by URL prefix and sending a fixed set of JSON headers. The calling thread waits up to
 * 30 seconds for the result. Meanwhile the Future is kept in ongoingFutures, so abortAll or close
 * on another thread can cancel it with interruption. Submission and abortAll both hold the deque's
 * monitor, and send removes the Future again on every exit path. Failures in the worker are
 * unwrapped back into the caller's exception types.
 */
package com.draratro.csx.sagent.client.service.lib.net;

import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.draratro.csx.sagent.client.service.lib.net.httpclient.HttpSender;
import com.draratro.csx.sagent.client.service.lib.net.httpclient.PlainHttpClient;
import com.draratro.csx.sagent.client.service.lib.net.httpclient.SslHttpClient;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadedHttpTransport implements HttpTransport {

    /**
     * Static, so worker threads are reused across all instances; a cached pool creates threads on
     * demand without an upper limit.
     */
    private final static ExecutorService executor;

    static {
        executor = Executors.newCachedThreadPool(Executors.defaultThreadFactory());
    }

    /**
     * One shared map sent with every request; X-Serialization-Spec names the JSON_1 format that
     * HttpMessageTransport serializes with.
     */
    private final static Map<String, String> defaultHeaders = new HashMap<String, String>() {{
        put("Accept", "application/json");
        put("Content-type", "application/json");
        put("Connection", "Keep-Alive");
        put("X-Serialization-Spec", SerializationFormat.JSON_1.getId());
    }};

    private final Logger mLogger = LoggerFactory.getLogger(ThreadedHttpTransport.class);
    /**
     * Futures of sends still waiting for a result; each one is added under this object's lock in
     * send and removed in send's finally block.
     */
    private final Deque<Future<String>> ongoingFutures = new LinkedBlockingDeque<>();

    private final ConnectivityChecker mNetworkHelper;

    public ThreadedHttpTransport(ConnectivityChecker connectivityChecker) {
        mNetworkHelper = connectivityChecker;
    }

    private final class ConnectionCallable implements Callable<String> {

        private final String url;
        private final String requestBody;

        private ConnectionCallable(String url, String requestBody) {
            this.url = url;
            this.requestBody = requestBody;
        }

        @Override
        public String call() throws SAgentHttpClientException, InterruptedException {
            mLogger.trace("ConnectionCallable#call(): in");
            // Creates a new HttpSender for each request, with the timeouts set in
            // createConnection.
            HttpSender sender = createConnection(url);
            String result = sender.send(url, requestBody, defaultHeaders);
            mLogger.trace("ConnectionCallable#call(): out. isInterrupted={}", Thread.currentThread().isInterrupted());
            return result;
        }
    }

    @Override
    public void abortAll() {
        synchronized (ongoingFutures) {
            mLogger.trace("abortAll(): in");
            for(Future<String> next : ongoingFutures) {
                // Passing true interrupts a worker that is already running; the waiting send then
                // gets a CancellationException.
                next.cancel(true);
            }
        }
        mLogger.trace("abortAll(): out");
    }

    @Override
    public String send(String url, String jsonData, int logLevel) throws SAgentHttpClientException, InterruptedException {
        final Future<String> future;
        String result = null;

        synchronized (ongoingFutures) {
            mLogger.trace("send(): in");
            // The connectivity check and the submission run under the same lock as abortAll, so no
            // Future is added while an abort is iterating.
            if (!mNetworkHelper.isConnected()) {
                mLogger.trace("send(): network not connected");
                throw new SAgentHttpClientException(SAgentHttpClientException.ExceptionType.NETWORK_INACTIVE);
            }
            future = executor.submit(new ConnectionCallable(url, jsonData));

            ongoingFutures.add(future);
        }
        try {
            mLogger.trace("send(): future.ge() before");
            // This 30-second wait is separate from the sender's own timeouts; whichever runs out
            // first ends the call.
            result = future.get(30, TimeUnit.SECONDS);
            mLogger.trace("send(): future.ge() after");
        } catch (CancellationException e) {
            mLogger.trace("send(): CancellationException", e);
            // Cancellation through abortAll reaches the caller as an interruption, which
            // HttpMessageTransport turns into DISPATCH_FAILED.
            throw new InterruptedException("send future interrupted");
        } catch (InterruptedException e) {
            mLogger.trace("send(): InterruptedException", e);
            throw e;
        } catch (ExecutionException e) {
            mLogger.trace("send(): ExecutionException", e);
            Throwable cause = e.getCause();
            if (cause instanceof SAgentHttpClientException) {
                mLogger.trace("send(): ExecutionException cause SAgentHttpClientException", cause);
                // Rethrows the worker's own failure, so callers see the ExceptionType the sender
                // raised.
                throw (SAgentHttpClientException)cause;
            } else if (cause instanceof RuntimeException) {
                mLogger.trace("send(): ExecutionException cause RuntimeException", cause);
                throw (RuntimeException)cause;
            } else {
                // A checked cause of any other kind is only logged, and send returns null.
                mLogger.trace("send(): ExecutionException cause Not expected", cause);
                // 想定外の原因の場合はnullを返す
            }
        } catch (TimeoutException e) {
            mLogger.trace("send(): TimeoutException", e);
            // When the wait runs out, the caller gets a TIMEOUT client exception.
            throw new SAgentHttpClientException(SAgentHttpClientException.ExceptionType.TIMEOUT, e);
        } finally {
            // Runs on every exit path, including interruption and timeout, so finished or
            // abandoned sends leave the deque.
            ongoingFutures.remove(future);
            mLogger.trace("send(): mOngoingConnections removed. the rest size={}", ongoingFutures.size());
        }
        mLogger.trace("send(): out");
        return result;
    }

    @Override
    public void close() {
        mLogger.trace("close(): in");
        abortAll();
        mLogger.trace("close(): out");
    }

    protected HttpSender createConnection(String url) {
        // Only a lowercase "https" prefix selects SslHttpClient; anything else, including "HTTPS",
        // uses PlainHttpClient.
        if (url.startsWith("https")) {
            return new SslHttpClient(30000, 30000);
        } else {
            return new PlainHttpClient(30000, 30000);
        }
    }
}
