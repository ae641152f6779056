package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid;

import com.draratro.csx.sagent.fw.messaging.service.SAgentServiceFactory;

/**
 * Service factory whose network access can be aborted and whose log level can be set.
 */
public interface HybridServiceFactory extends SAgentServiceFactory {

    /**
     * 接続中のネットワークを abort する。
     */
    void abortAccess();

    /**
     * Sets the log level for the services.
     * 
     * @param level
     *            log level
     */
    void setLogLevel(int level);
}
