/*
 * Base for loaders that parse component source modules and keep the resulting components by name.
 * Loaders form a tree, each new one chaining itself under the loader passed to its constructor. A
 * load goes through the subclass's loadUnresolved, a reserved-name check, then the lazily created
 * LanguageResolver. resolve runs that resolver, writes the components to the engine's Cache
 * extension when one exists, starts them if the engine has started, and recurses into child
 * loaders. A resolved loader takes no further loads.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.ComponentLoader;
import com.velnenor.agent.egfw.engine.Engine;
import com.velnenor.agent.egfw.engine.EngineException;
import com.velnenor.agent.egfw.engine.ModuleBinder;
import com.velnenor.agent.egfw.engine.lang.ParsingException;
import com.velnenor.agent.egfw.engine.lang.LanguageResolver;
import com.velnenor.agent.egfw.engine.lang.LanguageResolver.LoadedComponent;

import lombok.SneakyThrows;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.velnenor.agent.egfw.util.Preconditions.checkNotEmpty;
import static com.velnenor.agent.egfw.util.Preconditions.checkPresent;

public abstract class BaseComponentLoader implements ComponentLoader {

    private String mName = null;

    private ComponentLoader mParent = null;

    private List<BaseComponentLoader> mChildren;

    /**
     * Keyed by short component name; add rejects a second component with the same name.
     */
    private Map<String, ComponentImpl> mComponents = new HashMap<>();

    private ModuleBinder mBinder = null;

    private boolean mResolved = false;

    private LanguageResolver mResolver = null;

    /**
     * Stays true for the no-argument constructor; the protected constructor sets it from its
     * argument. Only privileged loaders answer to the "$$" alias and are checked by fix.
     */
    private boolean mPrivileged = true;

    private Cache mCache = null;

    BaseComponentLoader() {
    }

    protected BaseComponentLoader(ComponentLoader loader, String name,
                                  boolean privileged) {
        this();
        checkPresent(loader);
        // The parent must be a BaseComponentLoader, as it is cast on the next line to add this
        // loader to its children and set this loader's parent.
        mName = checkNotEmpty(name);
        ((BaseComponentLoader) loader).chain(this);
        mPrivileged = privileged;
        // The engine comes from the parent chain, so a parent with no engine leaves this loader
        // without a cache, and cache then writes nothing.
        Engine engine = loader.getEngine();
        if (engine != null) {
            mCache = engine.getExtension(Cache.class);
        }
    }

    private void chain(BaseComponentLoader child) {
        if (mChildren == null) {
            mChildren = new ArrayList<BaseComponentLoader>();
        }
        mChildren.add(child);
        child.mParent = this;
    }

    /**
     * includer is true only for the starting loader, so the "$$" alias never matches where the
     * search begins; each child is searched with it false, depth-first in child order.
     */
    private BaseComponentLoader findComponentLoaderByNameRecursively(
            final String name, boolean includer) {
        if ((name != null && name.equals(mName))
                || (name == null && mName == null)) {
            return this;
        }
        if ("$$".equals(name) && mPrivileged && !includer) {
            return this; // alias to self
        }
        if (mChildren != null) {
            for (BaseComponentLoader child : mChildren) {
                BaseComponentLoader loader = child
                        .findComponentLoaderByNameRecursively(name, false);
                if (loader != null) {
                    return loader;
                }
            }
        }
        return null;
    }

    /**
     * Lombok's SneakyThrows lets the checked ResolveException escape without a throws clause.
     * Example: adding a second component named "Door" to the same loader throws instead of
     * replacing the first.
     */
    @SneakyThrows
    protected void add(ComponentImpl component) {
        String name = component.getName();
        if (!mComponents.containsKey(name)) {
            mComponents.put(name, component);
        } else {
            throw new ResolveException();
        }
    }

    /**
     * Entries are keyed by full name, and this loader's own components go in before its
     * children's, so a child entry with the same full name replaces the parent's.
     */
    protected void append(Map<String, ComponentImpl> components,
                          boolean recursively) {
        for (ComponentImpl component : mComponents.values()) {
            components.put(component.getFullName(), component);
        }
        if (recursively && mChildren != null) {
            for (BaseComponentLoader child : mChildren) {
                child.append(components, true);
            }
        }
    }

    @SneakyThrows
    protected void cache() {
        if (mCache != null) {
            List<com.velnenor.agent.egfw.engine.Component> components = new ArrayList<>(mComponents.values());
            try {
                mCache.write(components);
            } catch (IOException e) {
                throw new EngineException(mName + " fail to cache components", e);
            }
        }
    }

    /**
     * Rejects reserved names for the loaded component.
     *
     * @param component the loaded component to check
     * @throws ParsingException if the component uses a reserved name
     */
    protected void check(LoadedComponent component) throws ParsingException {
        if (component.getName().equals("World")) {
            throw new ParsingException(
                    "World prohibited as a component name");
        }
        if (component.getName().equals("Engine")) {
            throw new ParsingException(
                    "Engine prohibited as a component name");
        }
    }

    protected abstract LanguageResolver createResolver();

    @Override
    public ComponentImpl findComponentByName(String name)
            throws ResolveException {
        // Looks only in this loader's own components, not in parents or children, and throws
        // rather than returning null.
        ComponentImpl component = mComponents.get(name);
        if (component != null) {
            return component;
        }
        throw new ResolveException("component " + name
                + " not found by component loader " + mName);
    }

    /**
     * Find the matched component loader by name from all loaders in the engine.
     *
     * @param name name of the loader to find
     * @return the matched component loader
     * @throws ResolveException in case of cannot find the loader by name
     * @see EngineImpl#getComponentLoader()
     */
    public BaseComponentLoader findComponentLoaderByName(String name) throws ResolveException {
        if ((name != null && name.equals(mName))
                || (name == null && mName == null)) {
            return this;
        }
        // Unless the name is this loader's own, the search starts at the engine's root loader, so
        // any loader in the tree can be found. Example: "$$" skips the root and returns the first
        // privileged loader found depth-first below it; a null name matches a loader whose name is
        // null.
        BaseComponentLoader engineLoader = getEngine().getComponentLoader();
        BaseComponentLoader loader = engineLoader.findComponentLoaderByNameRecursively(name, true);
        if (loader != null) {
            return loader;
        }
        throw new ResolveException("component loader " + name + " not found by "
                + mName);
    }

    @SneakyThrows
    protected void fix() {
        if (!mPrivileged) {
            // only check initial mode inside privileged modules
            return;
        }
        // Exactly one of this loader's own components must define an initial mode: a second one
        // throws naming both modes, and none throws after the loop.
        ModeImpl initialMode = null;
        for (ComponentImpl component : mComponents.values()) {
            ModeImpl mode = component.getInitialMode();
            if (mode != null) {
                if (initialMode != null) {
                    throw new ResolveException(
                            "initial mode defined twice: "
                                    + initialMode.getFullName()
                                    + ", "
                                    + mode.getFullName());
                }
                initialMode = mode;
            }
        }
        if (initialMode == null) {
            throw new ResolveException("initial mode not defined");
        }
    }

    @Override
    public ModuleBinder getBinder() {
        return mBinder;
    }

    protected Cache getCache() {
        return mCache;
    }

    public List<BaseComponentLoader> getChildren() {
        return mChildren;
    }

    public Collection<ComponentImpl> getComponents() {
        return getComponents(false);
    }

    public Collection<ComponentImpl> getComponents(boolean recursively) {
        // Example: with recursively true, a loader and its two children are merged into one map
        // keyed by full name; the returned collection is that map's value view.
        Map<String, ComponentImpl> components = new HashMap<>();
        append(components, recursively);
        return components.values();
    }

    @Override
    public EngineImpl getEngine() {
        // Walks up the parent chain; a loader with no parent answers null unless a subclass
        // overrides this.
        return (mParent != null) ? (EngineImpl) mParent.getEngine() : null;
    }

    @Override
    public String getName() {
        return mName;
    }

    public ComponentLoader getParent() {
        return mParent;
    }

    protected LanguageResolver getResolver() {
        // Created on first use; resolve sets it back to null once it has run.
        if (mResolver == null) {
            mResolver = createResolver();
        }
        return mResolver;
    }

    @Override
    public boolean isPrivileged() {
        return mPrivileged;
    }

    @Override
    public boolean isResolved() {
        return mResolved;
    }

    @Override
    @SneakyThrows
    public String load(InputStream stream, boolean finish)
            throws ParsingException, IOException {
        // Decodes the stream as UTF-8; closing the reader at the end of the try also closes the
        // stream, even when loading throws.
        try (Reader reader = new InputStreamReader(stream, "UTF-8")) {
            return load(reader, finish);
        }
    }

    /**
     * Loads a component from the specified reader into this loader.
     *
     * @param reader specifies the {@link java.io.Reader} that reads the source
     *               module
     * @param finish whether to resolve this loader after loading
     * @return name of the loaded component, or null if
     * {@link #loadUnresolved(Reader)} produced no component
     * @throws ParsingException can be thrown during the loading
     */
    public String load(Reader reader, boolean finish) throws ParsingException {
        // Loading after resolve is refused, so all sources must be loaded before the loader is
        // resolved.
        if (isResolved()) {
            throw new IllegalStateException();
        }
        LoadedComponent component = loadUnresolved(reader);
        // A null from loadUnresolved means nothing was loaded: no check, no resolver entry, and no
        // resolve even when finish is true.
        if (component == null) {
            return null;
        }
        check(component);
        getResolver().addComponent(component);
        if (finish) {
            resolve();
        }
        return component.getName();
    }

    /**
     * Loads the module and returns a {@link LoadedComponent} that is not yet
     * resolved, or null if there is nothing to load.
     *
     * @param reader specifies the {@link java.io.Reader} that reads the source
     *               module
     * @return the {@link LoadedComponent} that was loaded, or null
     * @throws ParsingException can be thrown
     */
    protected LoadedComponent loadUnresolved(final Reader reader)
            throws ParsingException {
        // Subclasses that load source must override this; the base version always throws.
        throw new UnsupportedOperationException(); // by default
    }

    @Override
    public void resolve() {
        // The resolver runs only if components were loaded and it is not done; it is then released
        // and the components cached. The flag, engine start and child recursion happen on every
        // call.
        if (mResolver != null && !mResolver.isDone()) {
            mResolver.resolve();
            mResolver = null; // release resolver instance
            cache();
        }
        mResolved = true;
        EngineImpl engine = getEngine();
        // When the engine has already started, components resolved late are started now.
        if (engine.isStarted()) {
            engine.startComponents(this);
        }
        if (mChildren != null) {
            for (BaseComponentLoader child : mChildren) {
                child.resolve(); // recursively resolve
            }
        }
    }

    public void setBinder(ModuleBinder binder) {
        mBinder = binder;
    }

    /**
     * Replaces the child list as given; the children's parent links are not changed.
     */
    public void setChildren(List<BaseComponentLoader> children) {
        mChildren = children;
    }

    public void setParent(ComponentLoader parent) {
        mParent = parent;
    }

    @Override
    public String toString() {
        return "Component Loader { name = " + mName + ", privileged ? "
                + mPrivileged + ", components = " + mComponents
                + ", resolved ? " + mResolved + " }";
    }

}
