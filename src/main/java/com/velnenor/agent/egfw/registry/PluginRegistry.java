package com.velnenor.agent.egfw.registry;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.impl.EngineImpl;
import com.velnenor.agent.egfw.engine.log.Log;
import com.velnenor.agent.egfw.plugin.Plugin;
import com.velnenor.agent.egfw.plugin.PluginException;
import com.velnenor.agent.egfw.plugin.PluginMetaData;
import com.velnenor.agent.egfw.plugin.PluginMetaDataException;
import com.velnenor.agent.egfw.util.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps two maps in step, package name to plugin and plugin name to package name, so both keys
 * stay unique. The started and not started maps exist only between start and stop.
 */
public class PluginRegistry implements Plugin.PluginStateListener, Plugin.PluginLifecycleListener {

    public PluginRegistry(Plugin ucllPlugin, boolean pluggable,
                          PluginRegisterCallback registerCallback, Plugin.PluginLifecycleListener lifecycleListener) {
        // The engine comes from the first plugin, and every plugin built later shares it.
        mEngine = ucllPlugin.getEngine();
        this.pluggable = pluggable;
        pluginsByPackage = new HashMap<>();
        packageNameByName = new HashMap<>();
        this.registerCallback = registerCallback;
        this.lifecycleListener = lifecycleListener;
        /*Register the given plugin first in the plugin registry.*/
        registerPlugin(ucllPlugin);
    }

    /**
     * Creates a plugin object using an <application> element of AndroidManifest.xml
     * and starts it.
     *
     * @param applicationInfo the application information
     * @return a plugin, or null if the application has no valid plugin meta data
     */
    private Plugin createPlugin(ApplicationInfo applicationInfo) {
        return createPlugin(applicationInfo, true);
    }

    /**
     * Creates a plugin object using an <application> element of AndroidManifest.xml
     * and registers it.
     *
     * @param applicationInfo the application information
     * @param shouldBeStarted whether to start the plugin after registering it
     * @return a plugin, or null if the application has no valid plugin meta data
     */
    private Plugin createPlugin(ApplicationInfo applicationInfo, boolean shouldBeStarted) {
        // Plugins can be created only between start and stop, because the context and package
        // manager are set by start.
        Preconditions.checkState(mContext != null);
        Preconditions.checkState(mPackageManager != null);

        PluginMetaData metaData;
        try {
            metaData = new PluginMetaData(applicationInfo, mPackageManager);
        } catch (PluginMetaDataException e) {
            // An application with no valid plugin meta data is not a plugin, so null is returned
            // and nothing is registered.
            return null;
        }

        Preconditions.checkState(mEngine != null);
        Plugin.PluginBuilder builder = new Plugin.PluginBuilder();
        Plugin plugin = builder.setMetadata(metaData)
                               .setEngine(mEngine)
                               .setDeathCallback(this)
                               .setLifecycleListener(this)
                               .setContext(mContext)
                               .build();

        // Registering throws IllegalStateException if the package or the plugin name is already
        // taken, and then the plugin is never started.
        registerPlugin(plugin);

        if (shouldBeStarted) {
            startPlugin(plugin);
        }

        return plugin;
    }

    /**
     * Stops a plugin and the plugins that depend on it. The meta data of the
     * stopped plugin is moved to the not started list.
     *
     * @param plugin plugin object to stop
     * @param uninstall true if the register callback must not be asked to stop the plugin
     */
    private void stopPlugin(Plugin plugin, boolean uninstall) {
        Log.traceCategory(TAG, "#stop: " + Plugin.describe(plugin));
        String strPackageName = plugin.getPackageName();
        // The plugin's meta data goes into the not started map so that startReadyPlugins can
        // restart it once its dependencies are met again.
        PluginMetaData oldMeta = notStartedMetas.put(strPackageName, plugin.getMetadata());
        if (oldMeta != null) {
            Log.warnCategory(TAG, "registry data broken;"
                                  + " plugin = " + Plugin.describe(plugin)
                                  + ", not started (meta) = " + oldMeta);
        }
        // The plugin is normally removed from the started map by onPluginDeactivating. An entry
        // still present here is removed for every PID that maps to it, and the entry is logged.
        if (startedPlugins.containsValue(plugin)) {
            List<Integer> removedPids = new ArrayList<Integer>();
            Iterator<Map.Entry<Integer, Plugin>> i = startedPlugins.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<Integer, Plugin> next = i.next();
                if (next.getValue() == plugin) {
                    removedPids.add(next.getKey());
                    i.remove();
                }
            }
            Log.warnCategory(TAG, "registry data broken;"
                                  + " plugin = " + Plugin.describe(plugin)
                                  + ", started (PIDs) = " + removedPids);
        }

        // Dependents are stopped even when the stopped plugin is being uninstalled.
        stopDependentPlugins(plugin);

        if (!uninstall) {
            registerCallback.stopPlugin(plugin);
        }
    }

    /**
     * Determine whether dependencies of a plugin metadata are satisfied.
     */
    private boolean areDependenciesSatisfied(PluginMetaData data) {
        Set<String> dependencies = data.getDependents();
        // A dependency counts as met when a plugin of that name is registered, not when it is
        // running. Empty dependencies are always met.
        return packageNameByName.keySet().containsAll(dependencies);
    }

    /**
     * Stops the plugin of the given package and removes it from the registry.
     * @param packageName package name associated with the plugin to uninstall
     */
    private void uninstallPlugin(String packageName) {
        Log.traceCategory(TAG, "#uninstall: " + packageName);
        Plugin plugin = pluginsByPackage.get(packageName);
        if (plugin == null) {
            Log.warnCategory(TAG, "registry data broken;"
                                  + " plugin = null"
                                  + ", package name = " + packageName);
            return;
        }
        stopPlugin(plugin, true);
        unregisterPlugin(plugin);
        notStartedMetas.remove(packageName);
    }

    /**
     * stops all plugins that depend on the given plugin.
     * @param plugin The plugin the others may depend on
     */
    private void stopDependentPlugins(Plugin plugin) {
        Log.traceCategory(TAG, "#stopPluginServicesByDependent: " + Plugin.describe(plugin));
        String name = plugin.getName();
        // This matches on plugin name, not package name, and it does not recurse, so only direct
        // dependents are stopped here.
        for (Map.Entry<String, Plugin> entry : pluginsByPackage.entrySet()) {
            if (entry.getValue().getDependencies().contains(name)) {
                registerCallback.stopDependentPlugin(entry.getValue());
                // put replaces any earlier entry, so a dependent is listed once even if it is
                // stopped several times.
                notStartedMetas.put(entry.getKey(), entry.getValue().getMetadata());
            }
        }
    }

    /**
     * Registers a plugin to the plugin registry.
     *
     * @param plugin plugin to register
     */
    private void registerPlugin(Plugin plugin) {
        Log.traceCategory(TAG, "#register: " + Plugin.describe(plugin));
        String pkg = plugin.getPackageName();
        // Names and packages must stay one to one, or the two maps would disagree and
        // getPluginByName could resolve the wrong plugin.
        if (pluginsByPackage.get(pkg) != null) {
            throw new IllegalStateException("package " + pkg + " has already been registered as a plugin");
        }
        String name = plugin.getName();
        if (packageNameByName.get(name) != null) {
            throw new IllegalStateException("plugin " + name + " has already been registered as a plugin");
        }
        pluginsByPackage.put(pkg, plugin);
        packageNameByName.put(name, pkg);
    }

    /**
     * Asks the register callback to start a plugin if its dependencies are
     * satisfied, otherwise puts its meta data into the not started list.
     * @param plugin the plugin object to start
     */
    private void startPlugin(Plugin plugin) {
        Log.traceCategory(TAG, "#start: " + Plugin.describe(plugin));
        PluginMetaData data = plugin.getMetadata();
        // The return value is ignored.
        data.getName();

        if (areDependenciesSatisfied(data)) {
            registerCallback.startPlugin(plugin);
        } else {
            // An existing entry is kept, so repeated start attempts do not replace the meta data
            // that is already stored.
            if (!notStartedMetas.containsKey(data.getPackageName())) {
                notStartedMetas.put(data.getPackageName(), data);
            }
        }
    }

    /**
     * Attempts to start all the plugins that were previously not started and whose
     * dependencies are now satisfied.
     */
    public synchronized void startReadyPlugins() {
        if (notStartedMetas.isEmpty()) {
            return;
        }
        // Removal goes through the iterator so that entries can be dropped during the loop without
        // a ConcurrentModificationException.
        for (Iterator<?> iterator = notStartedMetas.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, PluginMetaData> entry = (Map.Entry<String, PluginMetaData>) iterator.next();
            PluginMetaData plugin = entry.getValue();
            if (areDependenciesSatisfied(plugin)) {
                // The meta data key is a package name, so the plugin is looked up in
                // pluginsByPackage. That lookup gives null if the package has been unregistered
                // meanwhile.
                Plugin p = pluginsByPackage.get(entry.getKey());
                registerCallback.startPlugin(p);
                iterator.remove();
            }
        }
    }

    /**
     * Unregister a plugin from the plugin registry.
     *
     * @param plugin plugin to unregister
     */
    private void unregisterPlugin(Plugin plugin) {
        Log.traceCategory(TAG, "#unregister: " + Plugin.describe(plugin));
        pluginsByPackage.remove(plugin.getPackageName());
        // The name map should point back to this same package; a mismatch is logged but the
        // removal still happens.
        String pkg2 = packageNameByName.remove(plugin.getName());
        if (!TextUtils.equals(plugin.getPackageName(), pkg2)) {
            Log.warnCategory(TAG, "registry data broken;"
                                  + " plugin = " + Plugin.describe(plugin)
                                  + ", name map (package name) = " + pkg2);
        }
    }

    /**
     * Returns a flag whether this registry handles installing/uninstalling/replacing
     * plugins or not.
     *
     * @return the flag value
     */
    public boolean isPluggable() {
        return pluggable;
    }

    /**
     * Returns registry state for UI info / debugging.
     *
     * @return state in map
     */
    public synchronized Map<String, Object> getState() {
        HashMap<String, Object> m = new HashMap<String, Object>();
        m.put("pluggable", pluggable);
        // The started and not started maps are null outside start and stop, and they are reported
        // as null then.
        if (pluginsByPackage != null) {
            List<Map<String, Object>> plugins = new ArrayList<Map<String, Object>>();
            m.put("entries", plugins);
            for (Plugin e : pluginsByPackage.values()) {
                plugins.add(e.getDetails());
            }
        } else {
            m.put("entries", null);
        }
        if (startedPlugins != null) {
            List<String> started = new ArrayList<String>();
            m.put("started", started);
            for (Plugin p : startedPlugins.values()) {
                started.add(p.getName());
            }
        } else {
            m.put("started", null);
        }
        if (notStartedMetas != null) {
            List<String> notStarted = new ArrayList<String>();
            m.put("not_started", notStarted);
            for (PluginMetaData p : notStartedMetas.values()) {
                notStarted.add(p.getName());
            }
        } else {
            m.put("not_started", null);
        }
        m.put("name_map", (packageNameByName != null) ? new HashMap<String, String>(packageNameByName) : null);
        PluginMetaData.putClassName(m, "plugin_lifecycle_listener", lifecycleListener);
        PluginMetaData.putClassName(m, "plugin_register_callback", registerCallback);
        PluginMetaData.putClassName(m, "context", mContext);
        PluginMetaData.putClassName(m, "package_manager", mPackageManager);
        PluginMetaData.putClassName(m, "receiver", mReceiver);
        return m;
    }

    public synchronized void scanSystem() {
        if (!pluggable) {
            Log.warnCategory(TAG, "EGFW Plugin mechanism disabled");
            return;
        }
        Log.traceCategory(TAG, "scan Android system");
        Preconditions.checkState(mContext != null);
        Preconditions.checkState(mPackageManager != null);
        // GET_META_DATA fills in the meta data bundle that PluginMetaData reads.
        List<ApplicationInfo> allApps = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        /* scan and register all plugins */
        for (ApplicationInfo ai : allApps) {
            /* create each plugin */
            try {
                createPlugin(ai);
            } catch (IllegalStateException e) {
                Log.warnCategory(TAG, "plugin not registered; " + e.getMessage());
            }
        }
    }

    /**
     * @see Plugin.PluginLifecycleListener#onPluginActivated
     */
    @Override
    public synchronized void onAttached(Plugin plugin) {
        Log.traceCategory(TAG, "#pluginActivated: " + Plugin.describe(plugin));
        int pid = plugin.getPid();
        // Each PID can hold only one started plugin. If the PID is already taken, the new plugin
        // stays mapped, but the outer listener is not told.
        Plugin oldPlugin = startedPlugins.put(pid, plugin);
        if (oldPlugin != null) {
            Log.warnCategory(TAG, "registry data broken;"
                                  + " plugin = " + Plugin.describe(plugin)
                                  + ", started = " + oldPlugin);
            return;
        }
        if (lifecycleListener != null) {
            lifecycleListener.onAttached(plugin);
        }
    }

    /**
     * @see Plugin.PluginLifecycleListener#onPluginDeactivated
     */
    @Override
    public synchronized void onLoaded(Plugin plugin) {
        if (lifecycleListener != null) {
            lifecycleListener.onLoaded(plugin);
        }
    }

    /**
     * @see Plugin.PluginLifecycleListener#onPluginDeactivating
     */
    @Override
    public synchronized void onDeactivated(Plugin plugin) {
        Log.traceCategory(TAG, "#pluginDeactivating: " + Plugin.describe(plugin));
        // The outer listener is notified before the plugin leaves the started map, so it can still
        // be found by PID during that call.
        if (lifecycleListener != null) {
            lifecycleListener.onDeactivated(plugin);
        }
        int pid = plugin.getPid();
        Plugin oldPlugin = startedPlugins.remove(pid);
        // The identity check also logs when no plugin was mapped for that PID.
        if (plugin != oldPlugin) {
            Log.warnCategory(TAG, "registry data broken;"
                                  + " plugin = " + Plugin.describe(plugin)
                                  + ", started = " + oldPlugin);
        }
    }

    /**
     * Returns the plugin associated with a given name. A name is a primary key
     * identifying plugins for the engine. The type of a name is String.
     *
     * @param name name (primary key) of a plugin
     * @return a plugin
     * @throws ResolveException if there is no plugin of the name
     */
    public synchronized Plugin getPluginByName(String name) throws ResolveException{
        // containsKey is checked first so that an unknown name throws instead of returning null.
        if (!packageNameByName.containsKey(name)){
            throw new ResolveException("there is no plugin of name " + name);
        }
        String pkg = packageNameByName.get(name);
        return pluginsByPackage.get(pkg);
    }

    /**
     * Creates and registers a plugin for the running process of the given PID
     * without starting it.
     *
     * @param pid PID of the plugin
     * @return the plugin
     * @throws PluginException if it cannot create a plugin with a specified PID
     */
    public synchronized Plugin createPluginForPid(int pid) throws PluginException {
        // Only running processes are searched. The process name is used as the package name to
        // look up the application.
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        if (procs == null || procs.isEmpty()) {
            throw new PluginException();
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : procs) {
            if (procInfo.pid == pid) {
                ApplicationInfo ai;
                try {
                    ai = mPackageManager.getApplicationInfo(procInfo.processName, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    throw new PluginException(e);
                }
                // The plugin is created without being started; it is registered, and a second call
                // for the same package throws IllegalStateException.
                Plugin plugin = createPlugin(ai, false);
                if (plugin == null) {
                    throw new PluginException();
                }
                return plugin;
            }
        }
        throw new PluginException();
    }

    /**
     * Returns the plugin that have the process ID specified.
     *
     * @param pid process ID of a plugin process
     * @return a plugin of the process, or null if there is none
     * @deprecated Use {@link #getPluginByPid(int)}.
     */
    @Deprecated
    public Plugin findPluginByPid(int pid) {
        try {
            return getPluginByPid(pid);
        } catch (ResolveException e) {
            return null;
        }
    }

    /**
     * Returns the started plugin which has the process ID specified.
     *
     * @param pid process ID of a plugin process
     * @return a plugin of the process
     * @throws ResolveException if there is no plugin of the PID
     */
    public synchronized Plugin getPluginByPid(int pid) throws ResolveException {
        Plugin plugin = startedPlugins.get(pid);
        if (plugin == null){
            throw new ResolveException("there is no plugin of PID " + pid);
        }
        return plugin;
    }

    /**
     * @see Plugin.PluginStateListener#onPluginDied
     */
    @Override
    public synchronized void onDied(Plugin plugin) {
        Log.traceCategory(TAG, "#pluginDied: " + Plugin.describe(plugin));
        // In pluggable mode a dead plugin stays registered and waits to be restarted. Otherwise it
        // is removed from the registry.
        if (pluggable) {
            stopPlugin(plugin, true);
        } else {
            uninstallPlugin(plugin.getPackageName());
        }
    }

    /**
     * Set while the registry is started.
     */
    private PackageManager mPackageManager;
    private Context mContext;
    private BroadcastReceiver mReceiver;

    public synchronized void start(Context context) {
        Log.traceCategory(TAG, "start plugin registry");
        // A second start without a stop in between fails this check.
        Preconditions.checkState(mContext == null);
        Preconditions.checkNotNull(context);
        mContext = context;
        mPackageManager = mContext.getPackageManager();
        // The started and not started maps are rebuilt on every start, so any state from an
        // earlier run is dropped.
        notStartedMetas = new HashMap<String, PluginMetaData>();
        startedPlugins = new HashMap<Integer, Plugin>();
        // A non-pluggable registry does not listen for package changes.
        if (!pluggable) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                onPackageChanged(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI. Without a data scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        mContext.registerReceiver(receiver, filter);
        mReceiver = receiver;
    }

    public synchronized void stop() {
        Log.traceCategory(TAG, "stop plugin registry");
        Preconditions.checkState(mContext != null);
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        // Registered plugins stay in the registry across stop and start; only the run state is
        // cleared.
        startedPlugins = null;
        notStartedMetas = null;
        mPackageManager = null;
        mContext = null;
    }

    /**
     * Handles package added, removed and replaced broadcasts.
     */
    synchronized void onPackageChanged(Intent intent) {
        String dataStr = intent.getDataString();
        if (dataStr == null) {
            return;
        }
        final String schemePackage = "package:";
        if (!dataStr.startsWith(schemePackage)) {
            return;
        }
        // For example, "package:com.example" gives "com.example".
        String packageName = dataStr.substring(schemePackage.length());
        switch (intent.getAction()) {
          case Intent.ACTION_PACKAGE_ADDED:
              try {
                  createPlugin(mPackageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
              } catch (PackageManager.NameNotFoundException e) {
                  Log.errorCategory(TAG, e);
              } catch (IllegalStateException e) {
                  Log.errorCategory(TAG, e);
              }
              break;
          case Intent.ACTION_PACKAGE_REMOVED:
              uninstallPlugin(packageName);
              break;
          case Intent.ACTION_PACKAGE_REPLACED:
              // A replaced package is not rebuilt here; the registered plugin is kept as it is.
              break;
          default:
              String message = "unexpected intent; " + intent;
              // The filter allows only these three actions, so any other action is an error.
              throw new InternalError(message);
        }
    }

    private static final String TAG = "b";
    private EngineImpl mEngine;
    private final PluginRegisterCallback registerCallback;
    private final boolean pluggable;
    private final Plugin.PluginLifecycleListener lifecycleListener;
    /**
     * Registered plugins keyed by their package names.
     */
    private Map<String, Plugin> pluginsByPackage;
    private Map<String, String> packageNameByName;
    private Map<String, PluginMetaData> notStartedMetas;
    private Map<Integer, Plugin> startedPlugins;
}
