/*
 * Declares the engine contract that PluginController drives on its controller thread. Setup runs
 * init, which reports through ReadyListener, then start, attachModules and startLoad, which
 * reports through LoadedListener. While running, sendRequest carries named requests with value
 * maps. Shutdown registers a StopListener through setStopCallback, and after it fires the
 * controller calls disconnect and then terminate.
 */
package com.velnenor.agent.egfw.plugin;

import android.os.RemoteException;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.spi.platform.Platform;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/*package-private*/
interface EgfwPluginManager {
    interface ReadyListener {
        void onReady();
    }

    interface LoadedListener {
        void onLoaded();
    }

    void init(Platform platform, String platformName, ReadyListener readyListener);

    void start();

    void attachModules(PluginListeners.ModuleInterfaceFactory factory,
                       ModuleConfigLoader configLoader) throws Exception;

    /**
     * allowReuse and the executor come straight from PluginController, which creates a new
     * single-thread executor for each start.
     */
    void startLoad(PluginLoader pluginLoader,
                   boolean allowReuse,
                   ExecutorService executorService,
                   LoadedListener loadedListener);

    String getPluginName();

    IEgfwEngineService getService();

    void setStopCallback(PluginListeners.StopListener stopListener);

    void disconnect() throws RemoteException;

    void notifyEngineStopped();

    void terminate();

    void sendRequest(String requestName,
                     Map<String, Object> values) throws ResolveException;
}
