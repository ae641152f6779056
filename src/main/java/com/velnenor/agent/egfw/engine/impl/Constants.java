/*
 * Shared names and keys the engine uses to find built-in components, event categories, event types
 * and event parameters.
 */
package com.velnenor.agent.egfw.engine.impl;

public final class Constants {

    public static final String BUILTIN_EVENT_CATEGORY = "System";

    public static final String BUILTIN_EVENT_TYPE_INITIALIZED = "INITIALIZED";

    public static final String BUILTIN_EVENT_TYPE_TERMINATING = "TERMINATING";

    public static final String COMPONENT_TYPE_MODULE = "Module";

    public static final String CONFIG_EVENT_CATEGORY = "Configuration";

    /**
     * Parameter key under which ComponentImpl.set(key, value) records which configuration key
     * changed.
     */
    public static final String CONFIG_EVENT_PARAMETER_KEY_WHAT = "What";

    public static final String CONFIG_EVENT_TYPE_CHANGED = "CHANGED";

    public static final String CORE_COMPONENT_NAME = "Engine";

    /**
     * PRIVILEGED_NAME and EMBEDDED_COMPONENT_NAME in loader.component form, which
     * ComponentImpl.findComponentByName splits at the dot.
     */
    public static final String EMBEDDED_COMPONENT_FULL_NAME = "$$.Embedded";

    public static final String EMBEDDED_COMPONENT_NAME = "Embedded";

    public static final String GLOBAL_COMPONENT_NAME = "Global";

    public static final String INTERNAL_EVENT_CATEGORY = "Engine";

    public static final String INTERNAL_EVENT_TYPE_STARTED = "STARTED";

    public static final String INTERNAL_EVENT_TYPE_STOPPED = "STOPPED";

    public static final String PRIVILEGED_NAME = "$$";

    public static final String ROOT_COMPONENT_NAME = "World";
    
    public static final String SYSTEM_NAME = "EGFW";

    /**
     * Built from SYSTEM_NAME, giving "EGFW:Engine".
     */
    public static final String TAG = SYSTEM_NAME + ":Engine";

    private Constants() {
        // Empty ctor to prevent instantiation
    }

}
