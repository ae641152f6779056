/*
 * Service registry that builds each named service from its registered factory on first lookup,
 * then returns the cached object on later lookups.
 */
package com.velnenor.hdl.core;

import java.util.HashMap;

public class LazyHostappServiceRepository implements HostappServiceProvider {

    private HashMap<String, Object> mServices = new HashMap<String, Object>();
    private HashMap<String, HostappServiceFactory> mFactories = new HashMap<String, HostappServiceFactory>();

    @Override
    public Object getSystemService(String name) {
        Object o = mServices.get(name);
        // A cached null counts as missing, so a factory that returns null is called again on every
        // lookup.
        if (o == null) {
            HostappServiceFactory factory = mFactories.get(name);
            if (factory == null) {
                return null;
            }
            o = factory.create();
            mServices.put(name, o);
        }
        return o;
    }

    public void registerFactory(String name, HostappServiceFactory factory) {
        // Registering a name again replaces its factory but leaves an already cached service in
        // place.
        mFactories.put(name, factory);
    }
}
