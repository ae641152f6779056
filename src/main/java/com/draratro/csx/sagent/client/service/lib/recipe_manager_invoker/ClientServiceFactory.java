/*
 * Hands out remote service proxies that all use one HTTP message transport. The constructor builds
 * a threaded HTTP transport, wraps it in a message transport with the wait limit and the server
 * URL provider, and installs that as the message agent of a RemoteServiceFactory. getService,
 * abortAccess and setLogLevel therefore all reach the same transport pair, which is created once
 * per factory instance.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker;

import com.draratro.csx.sagent.client.service.lib.net.HttpMessageTransport;
import com.draratro.csx.sagent.client.service.lib.net.HttpTransport;
import com.draratro.csx.sagent.client.service.lib.net.ServerUrlProvider;
import com.draratro.csx.sagent.client.service.lib.net.ThreadedHttpTransport;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid.HybridServiceFactory;
import com.draratro.csx.sagent.fw.messaging.service.RemoteServiceFactory;
import com.draratro.csx.sagent.fw.messaging.service.SAgentService;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;

/**
 * Factory for remote services that are reached through an HTTP message transport.
 */
public class ClientServiceFactory implements HybridServiceFactory {

    private volatile RemoteServiceFactory serviceRegistry = new RemoteServiceFactory();
    private HttpTransport netClient;
    private HttpMessageTransport messageTransport;

    public ClientServiceFactory(int maxWaitingSec, ConnectivityChecker connectivityChecker, ServerUrlProvider serverUrlProvider) {
        netClient = new ThreadedHttpTransport(connectivityChecker);
        messageTransport = new HttpMessageTransport(maxWaitingSec, netClient, serverUrlProvider);
        serviceRegistry.setMessageAgent(messageTransport);
    }

    @Override
    public void abortAccess() {
        // Aborts every request in flight on the HTTP transport that is shared by every service
        // this factory handed out.
        netClient.abortAll();
    }

    @Override
    public <S extends SAgentService> S getService(Class<S> serviceInterface) {
        return serviceRegistry.getService(serviceInterface);
    }

    @Override
    public void setLogLevel(int level) {
        messageTransport.setLogLevel(level);
    }

}
