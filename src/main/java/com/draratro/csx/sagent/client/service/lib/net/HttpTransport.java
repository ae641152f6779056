/*
 * Sends a JSON body to a URL and returns the response text; abortAll cancels sends that are still
 * in flight.
 */
package com.draratro.csx.sagent.client.service.lib.net;

import java.io.Closeable;

public interface HttpTransport extends Closeable {

    void abortAll();

    String send(String url, String jsonData, int logLevel) throws SAgentHttpClientException, InterruptedException;

}
