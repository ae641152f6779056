/*
 * Hands out a hybrid recipe service for RecipeService and the plain remote proxy for every other
 * service type. Remote services come from a ClientServiceFactory and client-side ones from a
 * ClientRecipeServiceFactory. One ResultHistory is shared by every hybrid service this factory
 * builds, so the choice of provider carries over between them.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid;

import com.draratro.csx.sagent.client.recipe.service.ClientRecipeServiceFactory;
import com.draratro.csx.sagent.client.service.lib.net.ServerUrlProvider;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ClientServiceFactory;
import com.draratro.csx.sagent.fw.messaging.service.SAgentService;
import com.draratro.csx.sagent.recipe.service.RecipeService;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory whose recipe service runs the client-side and the remote recipe services together.
 */
public class HybridRecipeServiceFactory implements HybridServiceFactory {

    private final Logger mLogger = LoggerFactory.getLogger(HybridRecipeServiceFactory.class);

    private final ClientServiceFactory remoteFactory;
    private final ClientRecipeServiceFactory localFactory;
    private final ResultHistory resultHistory;

    public HybridRecipeServiceFactory(int maxWaitingSec, ConnectivityChecker connectivityChecker, ServerUrlProvider serverUrlProvider) {
        remoteFactory = new ClientServiceFactory(maxWaitingSec, connectivityChecker, serverUrlProvider);
        localFactory = new ClientRecipeServiceFactory();
        resultHistory = new ResultHistory();
    }

    @Override
    public void abortAccess() {
        mLogger.debug("HybridRecipeServiceFactory.abortAccess()");
        // Only the remote transport is aborted; client-side runs are not touched here.
        remoteFactory.abortAccess();
    }

    @Override
    public <S extends SAgentService> S getService(Class<S> type) {
        // Types are matched by class name. Each call builds a new hybrid service with a fixed 40
        // second wait, while maxWaitingSec only goes to the remote transport.
        if (RecipeService.class.getName().equals(type.getName())) {
            RecipeService clientService = (RecipeService) localFactory.getService(type);
            RecipeService remoteService = (RecipeService) remoteFactory.getService(type);
            return (S) new HybridRecipeService.Builder()
                    .setClientService(clientService)
                    .setRemoteService(remoteService)
                    .setResultHistory(resultHistory)
                    .setMaxWaitingSec(40)
                    .build();
        } else {
            return remoteFactory.getService(type);
        }
    }

    @Override
    public void setLogLevel(int level) {
        // The log level reaches only the remote message transport.
        remoteFactory.setLogLevel(level);
    }
}
