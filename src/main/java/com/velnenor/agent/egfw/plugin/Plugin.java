/*
 * Represents one plugin on the engine side. It keeps the plugin's metadata, the PID and
 * activation-service binder it is attached to, the component loader its DSL sources were parsed
 * into, and a map of module proxies keyed by full name. A plugin is made through PluginBuilder and
 * attached with attachService. It is then fed sources through loadComponents until a call marked
 * last resolves them, and as a ModuleBinder it turns bind calls into registered module proxies.
 * When the service binder dies, or deactivate is called, modules are unbound and the attachment
 * and loader are dropped. State changes take mLock, and listener callbacks run with it released.
 */
package com.velnenor.agent.egfw.plugin;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.Component;
import com.velnenor.agent.egfw.engine.ComponentLoader;
import com.velnenor.agent.egfw.engine.ModuleBinder;
import com.velnenor.agent.egfw.engine.impl.BaseComponentLoader;
import com.velnenor.agent.egfw.engine.impl.EngineImpl;
import com.velnenor.agent.egfw.engine.lang.ParsingException;
import com.velnenor.agent.egfw.engine.lang.json.JsonComponentLoader;
import com.velnenor.agent.egfw.engine.log.Log;
import com.velnenor.agent.egfw.engine.util.NamedReader;
import com.velnenor.agent.egfw.plugin.data.TextSourceParcel;
import com.velnenor.agent.egfw.spi.module.ModuleInterface;
import org.apache.commons.io.IOUtils;
import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.util.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class Plugin implements IBinder.DeathRecipient, ModuleBinder {

    /**
     * Builds a one-line label of the form name (package;pid) <identity>. For example, a plugin
     * named demo from package p with PID 42 gives "demo (p;42) <…>". A null plugin gives the text
     * null, so log lines can pass any reference.
     */
    public static String describe(Plugin plugin) {
        if (plugin != null) {
            return plugin.getName() + " ("
                    + plugin.getPackageName()+ ";"
                    + plugin.getPid() + ") "
                    + "<" + Strings.identityString(plugin) + ">";
        }
        return "null";
    }

    /**
     * Collects constructor inputs. Only metadata is mandatory; the rest may stay null, and pid
     * defaults to 0, the same value deactivate writes back and attachService refuses.
     */
    public static class PluginBuilder {

        private PluginMetaData metadata;

        private PluginStateListener deathCallback;

        private PluginLifecycleListener lifecycleListener;

        private BaseComponentLoader componentLoader;

        private Context mContext;

        private EngineImpl mEngine;

        private int pid = 0;

        private IEgfwPluginActivationService activationService;

        public PluginBuilder() {
        }

        public Plugin build() {
            // Fails before construction when metadata is missing, since getName, getDependencies
            // and the error messages all dereference it.
            Preconditions.checkState(metadata != null);
            return new Plugin(this);
        }

        public PluginBuilder setMetadata(PluginMetaData p) {
            this.metadata = p;
            return this;
        }

        public PluginBuilder setDeathCallback(PluginStateListener cb) {
            this.deathCallback = cb;
            return this;
        }

        public PluginBuilder setLifecycleListener(PluginLifecycleListener listener) {
            this.lifecycleListener = listener;
            return this;
        }

        /**
         * Supplying a loader here makes loadComponents reuse it instead of calling createLoader.
         */
        PluginBuilder setComponentLoader(BaseComponentLoader loader) {
            this.componentLoader = loader;
            return this;
        }

        public PluginBuilder setContext(Context context) {
            this.mContext = context;
            return this;
        }

        public PluginBuilder setEngine(EngineImpl engine) {
            this.mEngine = engine;
            return this;
        }

        PluginBuilder setPid(int pid) {
            this.pid = pid;
            return this;
        }

        PluginBuilder setActivationService(IEgfwPluginActivationService service) {
            this.activationService = service;
            return this;
        }
    }

    /**
     * Called when we receive notification of the plugin lifecycle.
     */
    public interface PluginLifecycleListener {

        /**
         * Called when the service attached to the plugin.
         * Should set up anything you need when attached.
         *
         * @param plugin A plugin
         */
        void onAttached(Plugin plugin);

        /**
         * Called when the plugin loaded and takes effect.
         * Should set up anything you need after load.
         *
         * @param plugin A plugin
         */
        void onLoaded(Plugin plugin);

        /**
         * Called when the plugin unloaded and not available.
         * Should clean up anything later.
         *
         * @param plugin A plugin.
         */
        void onDeactivated(Plugin plugin);
    }

    public interface PluginStateListener {
        void onDied(Plugin plugin);
    }

    /**
     * Module proxies keyed by full component name. createModule rejects a second entry for the
     * same name, and deactivate unbinds and clears all of them.
     */
    private final Map<String, ModuleInterfaceProxy> modules;

    /**
     * Stays 0 until attachService stores a non-zero PID, and is reset to 0 by deactivate.
     */
    private int pid;

    private final PluginMetaData metadata;

    /**
     * Null until loadComponents creates one (unless the builder supplied it) and null again after
     * deactivate. findComponentByName throws while it is null.
     */
    private BaseComponentLoader componentLoader;

    private final EngineImpl mEngine;

    private IEgfwPluginActivationService activationService;

    /**
     * Fired at most once, because binderDied takes it and sets the field to null under the lock.
     */
    private PluginStateListener deathCallback;

    private final PluginLifecycleListener lifecycleListener;

    private final Context mContext;

    private final Lock mLock = new ReentrantLock();

    /**
     * activationService comes from the builder, null unless set there, and is later set by
     * attachService.
     */
    private Plugin(final PluginBuilder builder) {
        this.modules = new HashMap<>();
        this.pid = builder.pid;
        this.metadata = builder.metadata;
        this.componentLoader = builder.componentLoader;
        this.mEngine = builder.mEngine;
        this.activationService = builder.activationService;
        this.deathCallback = builder.deathCallback;
        this.lifecycleListener = builder.lifecycleListener;
        this.mContext = builder.mContext;
    }

    /**
     * Creates a JSON loader chained to the engine's own loader and named after the plugin, then
     * parses every asset file listed under system_dsl into it before any plugin source. mEngine
     * and mContext are dereferenced here, so both must be set when no loader was supplied.
     */
    private BaseComponentLoader createLoader(TextSourceParcel textSource)
            throws ParsingException, IOException {
        JsonComponentLoader loader = new JsonComponentLoader(
                mEngine.getComponentLoader(), metadata.getName(), true);
        for (String fileName : AssetFiles.listAssetFiles(mContext.getAssets(), "system_dsl")) {
            String content = AssetFiles.readAsset(mContext.getAssets(), fileName);
            loadDsl(loader, new StringReader(content));
        }
        return loader;
    }

    private void loadDsl(BaseComponentLoader loader, Reader reader)
            throws ParsingException, IOException {
        // The try-with-resources closes the buffered wrapper, and with it the given reader, even
        // when parsing throws.
        try (BufferedReader bufferedReader = new BufferedReader(reader)) {
            String module = loader.load(bufferedReader, false);
            String fullName = loader.getName() + "." + module;
        }
    }

    /**
     * Registers this plugin as the death recipient of the service binder so binderDied runs if the
     * service goes away. A RemoteException is only logged, and attachService still stores the
     * service.
     */
    private void watchService(IEgfwPluginActivationService engineService) {
        IBinder iBinder = engineService.asBinder();
        try {
            iBinder.linkToDeath(this, 0);
        } catch (RemoteException exception) {
            Log.warnCategory("EGFW:Service", "activate error: " + exception);
        }
    }

    /**
     * Null-tolerant because deactivate may run when no service was attached, or after an earlier
     * deactivate already cleared it. Failures are logged rather than thrown so deactivation
     * completes.
     */
    private void unwatchService(IEgfwPluginActivationService engineService) {
        if (engineService != null) {
            try {
                engineService.asBinder().unlinkToDeath(this, 0);
            } catch (Throwable ignored) {
                Log.warnCategory("EGFW:Service", ignored);
            }
        }
    }

    public PluginMetaData getMetadata() {
        return metadata;
    }

    public Collection<String> getDependencies() {
        return metadata.getDependents();
    }

    /**
     * Builds a diagnostic map holding the PID, the metadata as a map, the entries
     * PluginMetaData.putClassName writes for the loader, lifecycle listener and service, and a
     * modules list with one map per registered module, keyed by its full name.
     */
    public Map<String, Object> getDetails() {
        Map<String, Object> out = new HashMap<>();
        out.put("PID", pid);
        out.put("metadata", metadata.toMap());
        PluginMetaData.putClassName(out, "component_loader", componentLoader);
        PluginMetaData.putClassName(out, "lifecycle_listener", lifecycleListener);
        PluginMetaData.putClassName(out, "service", activationService);
        List<Object> moduleArr = new ArrayList<>();
        out.put("modules", moduleArr);
        for (Map.Entry<String, ModuleInterfaceProxy> entry : modules.entrySet()) {
            Map<String, Object> moduleObj = new HashMap<>();
            moduleArr.add(moduleObj);
            moduleObj.put("name", entry.getKey());
            moduleObj.put("class", null);
        }
        return out;
    }

    /**
     * Only components whose type is exactly Module produce a proxy; other types return null. Under
     * the lock, a full name already in modules fails the state check with a message naming the
     * existing proxy; otherwise a new proxy is registered and returned.
     */
    public ModuleInterfaceProxy createModule(Component definition) {
        Preconditions.checkNotNull(definition);
        if (!"Module".equals(definition.getType())) {
            return null;
        }
        final String fullName = definition.getFullName();
        mLock.lock();
        try {
            Preconditions.checkStateWithMessage(
                    !modules.containsKey(fullName),
                    "module " + fullName + " duplicated; " + modules.get(fullName));
            ModuleInterfaceProxy module = new ModuleInterfaceProxy(this, definition);
            modules.put(fullName, module);
            return module;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Requires a non-zero PID and a non-null service. The death link is set up before the service
     * and PID are stored, and onAttached runs after the lock is released.
     */
    public void attachService(int pid, IEgfwPluginActivationService engineService) {
        mLock.lock();
        try {
            Preconditions.checkArgument(pid != 0);
            Preconditions.checkNotNull(engineService);
            watchService(engineService);
            this.activationService = engineService;
            this.pid = pid;
        } finally {
            mLock.unlock();
        }

        if (lifecycleListener != null) {
            lifecycleListener.onAttached(this);
        }
    }

    /**
     * Sources may arrive over several calls. The loader is created on the first source when none
     * exists and reused afterwards, and resolution plus onLoaded happen only on a call with last
     * set. For example, a call with two sources and last false, then a call with one source and
     * last true, parses all three into one loader and resolves once after the third.
     */
    void loadComponents(TextSourceParcel[] textSources, boolean last)
            throws ParsingException, IOException {
        Preconditions.checkElementsNotNull(textSources);
        Preconditions.checkArgument(textSources.length > 0);
        BaseComponentLoader loader;
        mLock.lock();
        try {
            // The loader is read under the lock, but parsing runs without holding it, so the lock
            // is not kept across I/O.
            loader = this.componentLoader;
        } finally {
            mLock.unlock();
        }
        for (TextSourceParcel textSource : textSources) {
            if (loader == null) {
                loader = createLoader(textSource);
                // deactivate later calls setBinder(null) on this same loader, undoing this link.
                loader.setBinder(this);
                mLock.lock();
                try {
                    this.componentLoader = loader;
                } finally {
                    mLock.unlock();
                }
            }
            Reader source = textSource.openReader();
            NamedReader reader = new NamedReader(textSource.getPath(), source);
            try {
                loadDsl(loader, reader);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }
        if (last) {
            // Resolution happens once per call with last set, after every source of that call has
            // been parsed.
            loader.resolve();
            if (lifecycleListener != null) {
                lifecycleListener.onLoaded(this);
            }
        }
    }

    /**
     * ModuleBinder entry point. It delegates to createModule, so non-Module components yield null
     * and duplicates fail.
     */
    @Override
    public ModuleInterface bind(Component component) {
        return createModule(component);
    }

    @Override
    public void binderDied() {
        // Runs when the service binder dies. Deactivation comes first, then the death callback.
        Log.warnCategory("EGFW:Service", "EGFW plugin " + describe(this) + " died");
        deactivate();

        PluginStateListener cb;
        mLock.lock();
        try {
            // Swapping the callback to null under the lock keeps a second death notification from
            // firing it again. Its exceptions are logged, not thrown.
            cb = deathCallback;
            deathCallback = null;
        } finally {
            mLock.unlock();
        }
        if (cb != null) {
            try {
                cb.onDied(this);
            } catch (Throwable ignored) {
                Log.warnCategory("EGFW:Service", ignored);
            }
        }
    }

    /**
     * onDeactivated runs before any state is torn down, so the listener still sees the modules,
     * PID and service. A repeated call finds the service and loader already null and skips their
     * release, though onDeactivated fires again.
     */
    public void deactivate() {
        if (lifecycleListener != null) {
            lifecycleListener.onDeactivated(this);
        }
        IEgfwPluginActivationService service = null;
        BaseComponentLoader loader = null;
        mLock.lock();
        try {
            for (ModuleInterfaceProxy module : modules.values()) {
                module.unbind();
            }
            modules.clear();
            this.pid = 0;
            // The service and loader are moved into locals and nulled under the lock. The death
            // link and loader binder are then released outside it.
            service = this.activationService;
            this.activationService = null;

            loader = this.componentLoader;
            this.componentLoader = null;
        } finally {
            mLock.unlock();
        }
        unwatchService(service);
        if (loader != null) {
            loader.setBinder(null);
        }
    }

    /**
     * Throws ResolveException while no loader exists, that is before the first loadComponents call
     * or after deactivate. The lookup itself runs with the lock held.
     */
    public Component findComponentByName(String componentName) throws ResolveException {
        mLock.lock();
        try {
            if (componentLoader == null) {
                throw new ResolveException("plugin " + metadata.getName()
                        + " has no components loaded");
            }
            return componentLoader.findComponentByName(componentName);
        } finally {
            mLock.unlock();
        }
    }

    public IEgfwPluginActivationService getActivationService() {
        mLock.lock();
        try {
            return activationService;
        } finally {
            mLock.unlock();
        }
    }

    public ComponentLoader getComponentLoader() {
        mLock.lock();
        try {
            return componentLoader;
        } finally {
            mLock.unlock();
        }
    }

    public EngineImpl getEngine() {
        return mEngine;
    }

    public String getName() {
        return metadata.getName();
    }

    public String getPackageName() {
        return metadata.getPackageName();
    }

    /**
     * Returns 0 while the plugin is detached.
     */
    public int getPid() {
        mLock.lock();
        try {
            return pid;
        } finally {
            mLock.unlock();
        }
    }

    public String getServiceName() {
        return metadata.getServiceName();
    }

    /**
     * Gets a module instance by name.
     *
     * @param name The module name.
     * @return A module.
     */
    @Deprecated
    public ModuleInterfaceProxy getModule(String name) {
        mLock.lock();
        try {
            return modules.get(name);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Tests if a module by the given name exists in this plugin.
     *
     * @param name The module name.
     * @return True if the module exists.
     */
    public boolean hasModule(String name) {
        mLock.lock();
        try {
            return modules.containsKey(name);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Gets a module instance by its full name. The full name of the module is "loader.module",
     * you may get it by {@link #getDetails()}.
     * If the module does not exist, throws ResolveException.
     *
     * @param name The full module name.
     * @return A module.
     */
    public ModuleInterfaceProxy requireModule(String name)
            throws ResolveException {
        // The map lookup is done under the lock, and the exception is built after the lock is
        // released.
        ModuleInterfaceProxy module;
        mLock.lock();
        try {
            module = modules.get(name);
        } finally {
            mLock.unlock();
        }
        if (module == null) {
            throw new ResolveException("plugin " + metadata.getName()
                    + " has no modules of " + name);
        }
        return module;
    }

    @Override
    public String toString() {
        // Holds the lock so the PID, modules, loader, service and callback are read as one
        // snapshot.
        mLock.lock();
        try {
            return "Plugin {"
                    + "  meta data = " + metadata
                    + ", PID = " + pid
                    + ", modules = " + modules
                    + ", component loader = " + componentLoader
                    + ", plugin activation service = " + activationService
                    + ", death recipient callback = " + deathCallback
                    + ", lifecycle listener = " + lifecycleListener
                    + " }";
        } finally {
            mLock.unlock();
        }
    }
}
